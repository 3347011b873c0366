package navigation;

/**
 * A fragment that may consume a back press. BaseActivity asks each one before its own handling.
 */
public interface BackHandler {

    /**
     * @return false when the press was consumed here, true to let the activity handle it
     */
    boolean allowBackPressed();
}
