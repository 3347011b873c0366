/*
 * Switches emoji processing on and off for one TextView by adding or removing an emoji input
 * filter and by wrapping or unwrapping its transformation method. Every public call is forwarded
 * to a single strategy picked at construction. Below API 19 the base strategy leaves everything
 * untouched and reports disabled. When isAppCreated is false, a wrapper checks EmojiCompat
 * configuration on every call. Otherwise the active helper is used, which keeps an enabled flag
 * and rewrites the view's transformation and filters whenever that flag is set.
 */
package app.emoji;

import android.os.Build;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

import androidx.core.util.Preconditions;
import androidx.emoji2.text.EmojiCompat;

public final class EmojiTextHelper {
    /**
     * Fixed at construction and never reassigned, so the strategy chosen for this TextView stays
     * in effect for its whole lifetime.
     */
    private final NoOpHelper helper;

    public EmojiTextHelper(TextView textView, boolean isAppCreated) {
        Preconditions.checkNotNull(textView, "textView cannot be null");
        // The base NoOpHelper returns filters and transformation methods unchanged, ignores
        // setEnabled and always reports isEnabled as false.
        if (Build.VERSION.SDK_INT < 19) {
            this.helper = new NoOpHelper();
        } else if (!isAppCreated) {
            this.helper = new ConfigAwareHelper(textView);
        } else {
            this.helper = new EmojiEnabledHelper(textView);
        }
    }

    public InputFilter[] applyFilters(InputFilter[] filters) {
        return this.helper.applyFilters(filters);
    }

    public boolean isEnabled() {
        return this.helper.isEnabled();
    }

    public void onEmojiLoaded(boolean isAppCreated) {
        this.helper.onEmojiLoaded(isAppCreated);
    }

    public void setEnabled(boolean isEnabled) {
        this.helper.setEnabled(isEnabled);
    }

    public TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
        return this.helper.wrapTransformationMethod(transformationMethod);
    }

    private static class EmojiEnabledHelper extends NoOpHelper {
        /**
         * Starts as true, so the first applyFilters or wrapTransformationMethod call adds the
         * filter or the wrapper.
         */
        private boolean enabled;
        private final EmojiInputFilter emojiFilter;
        private final TextView textView;

        EmojiEnabledHelper(TextView textView) {
            this.textView = textView;
            this.enabled = true;
            this.emojiFilter = new EmojiInputFilter(textView);
        }

        /**
         * The check is by identity against this helper's own filter, so repeated calls do not grow
         * the array. For example, [a, b] becomes [a, b, emojiFilter], and passing that result in
         * again returns the same three-element array.
         */
        private InputFilter[] addEmojiFilter(InputFilter[] filters) {
            int length = filters.length;
            for (int i = 0; i < length; i++) {
                if (filters[i] == this.emojiFilter) {
                    return filters;
                }
            }
            InputFilter[] newArray = new InputFilter[filters.length + 1];
            System.arraycopy(filters, 0, newArray, 0, length);
            newArray[length] = this.emojiFilter;
            return newArray;
        }

        /**
         * Matches by type, not identity, and keys each match by its position in the array so
         * removeEmojiFilters can skip those slots.
         */
        private SparseArray<InputFilter> findEmojiFilters(InputFilter[] filters) {
            SparseArray<InputFilter> sparseArray = new SparseArray<>(1);
            for (int i = 0; i < filters.length; i++) {
                if (filters[i] instanceof EmojiInputFilter) {
                    sparseArray.put(i, filters[i]);
                }
            }
            return sparseArray;
        }

        /**
         * Returns the input array itself when nothing matches. Otherwise it builds a shorter copy
         * that keeps the remaining filters in order. For example, [a, E, b] gives matches {1: E}
         * and the result [a, b].
         */
        private InputFilter[] removeEmojiFilters(InputFilter[] filters) {
            SparseArray<InputFilter> sparseArray = findEmojiFilters(filters);
            if (sparseArray.size() == 0) {
                return filters;
            }
            int length = filters.length;
            InputFilter[] newArray = new InputFilter[length - sparseArray.size()];
            int j = 0;
            for (int i = 0; i < length; i++) {
                if (sparseArray.indexOfKey(i) < 0) {
                    newArray[j] = filters[i];
                    j++;
                }
            }
            return newArray;
        }

        /**
         * Gives back the method the wrapper was built from. Anything that is not a wrapper, null
         * included, passes through unchanged.
         */
        private TransformationMethod unwrapTransformationMethod(TransformationMethod transformationMethod) {
            return transformationMethod instanceof EmojiTransformationMethod ? ((EmojiTransformationMethod) transformationMethod).getOriginalMethod() : transformationMethod;
        }

        /**
         * Reads the view's current filters and sets them back through applyFilters, which adds or
         * removes the emoji filter according to the flag.
         */
        private void updateFilters() {
            InputFilter[] filters = this.textView.getFilters();
            this.textView.setFilters(applyFilters(filters));
        }

        /**
         * An existing wrapper is returned as is, so nothing is wrapped twice. A
         * PasswordTransformationMethod is also left unwrapped.
         */
        private TransformationMethod createWrappedMethod(TransformationMethod transformationMethod) {
            if (transformationMethod instanceof EmojiTransformationMethod) {
                return transformationMethod;
            }
            if (transformationMethod instanceof PasswordTransformationMethod) {
                return transformationMethod;
            }
            return new EmojiTransformationMethod(transformationMethod);
        }

        @Override // app.emoji.EmojiTextHelper.NoOpHelper
        InputFilter[] applyFilters(InputFilter[] filters) {
            if (!this.enabled) {
                return removeEmojiFilters(filters);
            }
            return addEmojiFilter(filters);
        }

        @Override // app.emoji.EmojiTextHelper.NoOpHelper
        void setEnabled(boolean isEnabled) {
            // The flag is written first because updateTransformation and updateFilters both read
            // it to decide whether to add or remove.
            this.enabled = isEnabled;
            updateTransformation();
            updateFilters();
        }

        @Override // app.emoji.EmojiTextHelper.NoOpHelper
        TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
            if (this.enabled) {
                return createWrappedMethod(transformationMethod);
            }
            return unwrapTransformationMethod(transformationMethod);
        }

        /**
         * Sets the view's current transformation back through wrapTransformationMethod, which
         * wraps or unwraps it according to the flag.
         */
        void updateTransformation() {
            TransformationMethod transformationMethod = wrapTransformationMethod(this.textView.getTransformationMethod());
            this.textView.setTransformationMethod(transformationMethod);
        }

        @Override // app.emoji.EmojiTextHelper.NoOpHelper
        public boolean isEnabled() {
            return this.enabled;
        }

        @Override // app.emoji.EmojiTextHelper.NoOpHelper
        void onEmojiLoaded(boolean isAppCreated) {
            // Only the transformation is refreshed here; the view's filters are left as they are.
            if (isAppCreated) {
                updateTransformation();
            }
        }

        /**
         * Changes the flag without touching the TextView. ConfigAwareHelper relies on this while
         * EmojiCompat is unconfigured, so the recorded state governs later calls once it is
         * configured.
         */
        void setEnabledFlag(boolean isEnabled) {
            this.enabled = isEnabled;
        }
    }

    /**
     * Checks EmojiCompat.isConfigured() on every call instead of once at construction, so its
     * behaviour follows the current result.
     */
    private static class ConfigAwareHelper extends NoOpHelper {
        /**
         * Created eagerly and holds the enabled flag, so a setEnabled made while unconfigured is
         * remembered.
         */
        private final EmojiEnabledHelper enabledHelper;

        ConfigAwareHelper(TextView textView) {
            this.enabledHelper = new EmojiEnabledHelper(textView);
        }

        @Override // app.emoji.EmojiTextHelper.NoOpHelper
        InputFilter[] applyFilters(InputFilter[] filters) {
            // While EmojiCompat is not configured, filters pass through untouched and the emoji
            // filter is neither added nor removed.
            if (isEmojiUnsupported()) {
                return filters;
            }
            return this.enabledHelper.applyFilters(filters);
        }

        @Override // app.emoji.EmojiTextHelper.NoOpHelper
        void onEmojiLoaded(boolean isEmojiLoaded) {
            if (isEmojiUnsupported()) {
                return;
            }
            this.enabledHelper.onEmojiLoaded(isEmojiLoaded);
        }

        @Override // app.emoji.EmojiTextHelper.NoOpHelper
        void setEnabled(boolean isEnabled) {
            // When unconfigured, only the flag is recorded. The view is not updated until a later
            // call goes through the delegate.
            if (isEmojiUnsupported()) {
                this.enabledHelper.setEnabledFlag(isEnabled);
            } else {
                this.enabledHelper.setEnabled(isEnabled);
            }
        }

        @Override // app.emoji.EmojiTextHelper.NoOpHelper
        TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
            if (isEmojiUnsupported()) {
                return transformationMethod;
            }
            return this.enabledHelper.wrapTransformationMethod(transformationMethod);
        }

        private boolean isEmojiUnsupported() {
            return !EmojiCompat.isConfigured();
        }

        @Override // app.emoji.EmojiTextHelper.NoOpHelper
        public boolean isEnabled() {
            // Reports the delegate's flag whatever the configuration, so it reads true initially
            // even before EmojiCompat is configured.
            return this.enabledHelper.isEnabled();
        }
    }

    /**
     * Supplies the defaults that the other helpers override: identity filters and transformation,
     * a disabled state, and no-op setEnabled and onEmojiLoaded.
     */
    static class NoOpHelper {
        NoOpHelper() {
        }

        InputFilter[] applyFilters(InputFilter[] filters) {
            return filters;
        }

        void setEnabled(boolean isEnabled) {
        }

        TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
            return transformationMethod;
        }

        public boolean isEnabled() {
            return false;
        }

        void onEmojiLoaded(boolean isEmojiLoaded) {
        }
    }
}
