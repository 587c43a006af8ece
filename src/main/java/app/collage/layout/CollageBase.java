package app.collage.layout;

import java.util.List;

/**
 * A set of collage templates; each template's position in regions is its identity.
 */
public class CollageBase {
    /**
     * Reordering this list changes which template an index refers to.
     */
    public List<CollageRegion> regions;
}
