/*
 * A spinner listing an "all sources" row followed by the feeds loaded from the content database.
 * It reports the user's choice as a source id: row 0 maps to a fixed all-sources id string, and
 * other rows map to the feed's id. The suppressSelection flag hides selection callbacks caused by
 * code. It starts true to swallow the callback from the first adapter, refreshSources raises it
 * before swapping adapters, and setSelectedSource raises it only when the row actually changes.
 * The next callback after the flag is raised clears it.
 */
package app.cards;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;

import app.content.ContentDatabase;
import app.content.Feed;

import com.draleren.watchville.R;

import java.util.List;

/**
 * Spinner for selecting a particular source.
 */
public class SourceSpinner extends AppCompatSpinner {

    public interface SourceSelectedListener {
        void onSourceSelected(String sourceId);
    }

    private @Nullable SourceSelectedListener listener;
    /**
     * Each onItemSelected call clears this flag after it has decided whether to report.
     */
    private boolean suppressSelection = true;

    public SourceSpinner(Context context) {
        super(context);
        Resources resources = context.getResources();

        SourceAdapter adapter = new SourceAdapter(context);
        setAdapter(adapter);
        setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!suppressSelection && listener != null) {
                    // Row 0 has no Feed item, because getItem returns null there, so it is
                    // reported with the fixed all-sources id instead.
                    if (position == 0) {
                        listener.onSourceSelected("watchville:all_sources");

                    } else {
                        Feed source = (Feed)parent.getAdapter().getItem(position);
                        if (source != null) {
                            listener.onSourceSelected(source.getId());
                        }
                    }
                }
                // we only care to ignore the first case when spinner has been modified
                // this flags the user actually made a selection
                suppressSelection = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        setSupportBackgroundTintList(ColorStateList.valueOf(resources.getColor(R.color.watchville_gold)));
    }

    /**
     * Rebuilds the adapter so newly loaded feeds appear, then reselects the previous feed by id,
     * since its position may have shifted. If "all sources" was selected, getSelectedItem yields
     * null, so no reselection happens.
     */
    public void refreshSources() {
        // Raised first so that the callback caused by setAdapter is not reported as a user choice.
        suppressSelection = true;
        Feed currentSource = (Feed)getSelectedItem();
        SourceAdapter adapter = new SourceAdapter(getContext());
        setAdapter(adapter);
        if (currentSource != null) {
            setSelectedSource(currentSource.getId());
        }
    }

    public void setSelectedSource(String sourceId) {
        // Programmatic selections are marked so they are not reported as user choices. Selecting
        // the row that is already selected fires no callback, so it is not marked.
        if ("watchville:all_sources".equals(sourceId)) {
            suppressSelection |= getSelectedItemPosition() != 0;
            setSelection(0);

        } else {
            SpinnerAdapter adapter = getAdapter();
            // Linear search by feed id. If no feed matches, both the selection and the flag are
            // left untouched.
            for (int i = 0; i < adapter.getCount(); i++) {
                Feed source = (Feed)adapter.getItem(i);
                if (source != null && source.getId().equals(sourceId)) {
                    suppressSelection |= getSelectedItemPosition() != i;
                    setSelection(i);
                    break;
                }
            }
        }
    }

    public void setOnArticleSourceSelectedListener(@Nullable SourceSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Adapter whose positions are shifted by one: position 0 is the synthetic all-sources row, and
     * position n maps to sources.get(n - 1). The feed list is read once in the constructor, so
     * refreshSources has to build a new adapter to see changes.
     */
    private static class SourceAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<Feed> sources;

        public SourceAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            ContentDatabase repository = ContentDatabase.getInstance(context);
            sources = repository.loadFeeds();
        }

        private void bindLabel(int position, TextView label) {
            if (position == 0) {
                label.setText(R.string.source_all);
            } else {
                Feed source = getItem(position);
                label.setText(source.getTitle());
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.toolbar_spinner_item, parent, false);
            }
            bindLabel(position, convertView.findViewById(android.R.id.text1));
            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent,
                        false);
            }
            bindLabel(position, convertView.findViewById(android.R.id.text1));
            return convertView;
        }

        @Override
        public int getCount() {
            return sources.size() + 1; // for the default 'All Sources'
        }

        @Override
        public Feed getItem(int position) {
            // have we clicked the 'all'?
            if (position == 0) {
                return null;
            } else {
                return sources.get(position - 1);
            }
        }

        @Override
        public long getItemId(int position) {
            // Row 0 gets a fixed constant. Other rows derive their id from the feed id's String
            // hashCode, so the id is the same across adapter rebuilds.
            return position == 0 ? 2136825347 : getItem(position).getId().hashCode();
        }
    }
}
