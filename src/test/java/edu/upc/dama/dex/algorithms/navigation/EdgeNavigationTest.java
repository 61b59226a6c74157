/*
 * Checks the settings held by the edge navigation classes. Two unweighted settings with the same
 * type and direction are equal and have equal hash codes. A different direction or a weight makes
 * them unequal. The constructors refuse a node type, a direction code of zero and an unsuitable
 * weight attribute, each with an exact message.
 */
package edu.upc.dama.dex.algorithms.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import edu.upc.dama.dex.core.DEX;
import edu.upc.dama.dex.core.DbGraph;
import edu.upc.dama.dex.core.Graph;
import edu.upc.dama.dex.core.Session;
import edu.upc.dama.dex.core.Value;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EdgeNavigationTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void settingsHoldOnlyAValidEdgeTypeDirectionAndWeight() throws Exception {
        DEX dex = new DEX();
        // Each run gets a fresh image in the temporary folder, so the type and attribute ids start
        // from a clean schema.
        Session sess = dex.create(new File(tmp.getRoot(), "nav.dex")).newSession();
        DbGraph g = sess.getDbGraph();
        int city = g.newNodeType("city");
        int road = g.newEdgeType("road");
        long km = g.newAttribute(road, "km", Value.DOUBLE, Graph.ATTR_KIND_BASIC);
        // pop is a LONG attribute of the node type, not of road; the last check expects it to be
        // refused as a weight.
        long pop = g.newAttribute(city, "pop", Value.LONG, Graph.ATTR_KIND_BASIC);

        // Built first so that every later comparison has a valid reference setting.
        UnweightedEdgeNavigation out = new UnweightedEdgeNavigation(g, road, Graph.EDGES_OUT);
        assertEquals(road, out.getType());
        assertEquals(out, new UnweightedEdgeNavigation(g, road, Graph.EDGES_OUT));
        assertEquals(out.hashCode(), new UnweightedEdgeNavigation(g, road, Graph.EDGES_OUT).hashCode());
        assertFalse(out.equals(new UnweightedEdgeNavigation(g, road, Graph.EDGES_IN)));
        WeightedEdgeNavigation weighted = new WeightedEdgeNavigation(g, road, Graph.EDGES_OUT, km);
        assertEquals(km, weighted.getAttributeType());
        assertFalse(weighted.equals(out));

        try {
            new UnweightedEdgeNavigation(g, city, Graph.EDGES_OUT);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("The given edge type " + city + " doesn't exist in the graph.", e.getMessage());
        }
        try {
            // Both the type and the direction are invalid here, and the message names the
            // direction, so the direction is checked before the type.
            new UnweightedEdgeNavigation(g, city, (short) 0);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("The given edge direction 0 is not valid.", e.getMessage());
        }
        try {
            new WeightedEdgeNavigation(g, road, Graph.EDGES_BOTH, pop);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("The given attribute type " + pop + " is not valid.", e.getMessage());
        }
        // The session is closed before the DEX that owns its pool.
        sess.close();
        dex.close();
    }
}
