package app.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The card ids of the pages of a page-numbered list loaded so far, and the number of the last of
 * those pages.
 */
public class IdPage
{
    private final List<String> ids;
    private final int lastPage;

    public IdPage(List<String> ids, int lastPage)
    {
        this.ids = Collections.unmodifiableList(new ArrayList<>(ids));
        this.lastPage = lastPage;
    }

    /**
     * The cards of a, then those of b that a does not hold; the later of both last pages. Either
     * side may be null.
     */
    public static IdPage merge(IdPage a, IdPage b)
    {
        if (a == null) return b;
        if (b == null) return a;

        Set<String> ids = new LinkedHashSet<>(a.ids);
        ids.addAll(b.ids);
        return new IdPage(new ArrayList<>(ids), Math.max(a.lastPage, b.lastPage));
    }

    public List<String> getIds()
    {
        return ids;
    }

    public int getLastPage()
    {
        return lastPage;
    }
}
