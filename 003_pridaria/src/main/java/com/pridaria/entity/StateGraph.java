/*
 * Decides whether one status may change to another, using a table of nodes, each listing which
 * statuses may follow one status.
 */
package com.pridaria.entity;

/**
 * StateGraph class holds directions to possible changes of execution statuses.
 */
public class StateGraph {
    
    public StateGraph(StateGraphNode[] aTable) {
        mNodes = aTable;
    }

    public boolean isPossible(IStatus aFrom, IStatus aTo) {
        boolean possible = false;
        if (mNodes != null && aFrom != null && aTo != null) {
            for (int i = 0; i < mNodes.length; i++) {
                if (mNodes[i].getNode().equals(aFrom)) {
                    possible = mNodes[i].isPossible(aTo);
                    // Only the first node for the source status counts; a source with no node
                    // yields false.
                    break;    
                }
            }
        }
        return possible;
    }

    private StateGraphNode[] mNodes = null;

};
