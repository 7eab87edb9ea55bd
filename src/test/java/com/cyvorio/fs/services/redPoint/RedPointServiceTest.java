/*
 * Tests RedPointServiceImpl's tree of points. Adding a child with text under node 4 reaches a
 * listener as one change, which alignValue maps to id 4 at level 3. Removing the child reports a
 * second change and leaves 4 without children. A second test checks alignValue on fixed ids.
 */
package com.cyvorio.fs.services.redPoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The red points of the main page's tabs: MainFragment aligns each changed id to its tab. */
@RunWith(RobolectricTestRunner.class)
public class RedPointServiceTest {

    @Test
    public void aChildPointLightsItsTabAndClearsWhenRemoved() {
        RedPointService service = new RedPointServiceImpl();
        final List<Integer> changed = new ArrayList<>();
        service.getObserver().addListener(new RedPointListener() {
            @Override
            public void onRedPointChanged(int id) {
                changed.add(id);
            }
        });
        // Node 4 has parent -1; after both adds only one change has been reported, so the listener
        // hears one id for the pair.
        service.addNode(4, -1);
        service.addNodeWithText(401, "new", 4);

        assertEquals(1, changed.size());
        assertEquals(4, service.alignValue(3, changed.get(0)));
        assertTrue(service.hasChildren(4));
        assertEquals("new", service.getText(401));

        service.removeNode(401);
        assertEquals(2, changed.size());
        assertFalse(service.hasChildren(4));
    }

    @Test
    public void alignValueKeepsOnlyIdsOfTheSameOrDeeperLevel() {
        RedPointService service = new RedPointServiceImpl();
        // Ids 2 and 20112 both align to 2 at level 3, while 4 at level 401 gives -1, meaning no
        // match.
        assertEquals(2, service.alignValue(3, 2));
        assertEquals(2, service.alignValue(3, 20112));
        assertEquals(-1, service.alignValue(401, 4));
    }
}
