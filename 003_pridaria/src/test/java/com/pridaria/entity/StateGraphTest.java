/*
 * Checks that StateGraph allows only the transitions its nodes list, and that AEntity.setStatus
 * refuses any other transition and keeps the old status. Status is a three-value IStatus whose
 * code is its ordinal as a string, and the expected error message shows that code.
 */
package com.pridaria.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pridaria.GenericException;

import org.junit.Test;

public class StateGraphTest {

    enum Status implements IStatus {
        NEW, ACTIVE, CLOSED;

        /**
         * NEW's code is 0 and ACTIVE's is 1, which gives "1->0" in the expected message.
         */
        public String getCode() { return String.valueOf(ordinal()); }
        public String getDesc() { return name(); }
        public String getLabel() { return name(); }
        public boolean isActive() { return this == ACTIVE; }
        public boolean isDeleted() { return this == CLOSED; }
        public boolean isInactive() { return this != ACTIVE; }
        public boolean isInitial() { return this == NEW; }
    }

    /**
     * CLOSED has no node of its own, so no transition leaves it.
     */
    static final StateGraph GRAPH = new StateGraph(new StateGraphNode[] {
        new StateGraphNode(Status.NEW, new IStatus[] {Status.ACTIVE}),
        new StateGraphNode(Status.ACTIVE, new IStatus[] {Status.CLOSED}),
    });

    static class Order extends AEntity {
        Order() { super(Status.NEW); }
        protected StateGraph getStateGraph() { return GRAPH; }
    }

    @Test
    public void graphAllowsOnlyListedTransitions() {
        assertTrue(GRAPH.isPossible(Status.NEW, Status.ACTIVE));
        // NEW to CLOSED would skip ACTIVE and is refused: an edge must be listed directly.
        assertFalse(GRAPH.isPossible(Status.NEW, Status.CLOSED));
        assertFalse(GRAPH.isPossible(Status.CLOSED, Status.NEW));
    }

    @Test
    public void entityRefusesATransitionTheGraphLacks() throws Exception {
        Order order = new Order();
        // Setting NEW on a new Order does not throw, though the graph lists no edge from NEW to
        // NEW.
        order.setStatus(Status.NEW);
        order.setStatus(Status.ACTIVE);
        try {
            order.setStatus(Status.NEW);
            fail();
        } catch (GenericException e) {
            assertEquals("Invalid state transition. Code : 1->0", e.getMessage());
        }
        // The refused change leaves the status at ACTIVE.
        assertEquals(Status.ACTIVE, order.getStatus());
    }
}
