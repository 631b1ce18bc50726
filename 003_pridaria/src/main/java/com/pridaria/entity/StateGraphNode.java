package com.pridaria.entity;

/**
 * Class defines status graph respectively to the link, starting from the one status and
 * leading to another.
 */
public class StateGraphNode {
    
    public StateGraphNode(IStatus aNode, IStatus[] aFollowingNodes) {
        mNode = aNode;
        mFollowingNodes = aFollowingNodes;
    }

    public IStatus getNode() { return mNode; }

    /**
     * Matching uses each listed status's equals. A null follower list or a null target allows
     * nothing.
     */
    public boolean isPossible(IStatus aTo) {
        boolean possible = false;
        if (mFollowingNodes != null && aTo != null) {
            for (int i = 0; i < mFollowingNodes.length; i++) {
                // Follower entries must not be null.
                if (mFollowingNodes[i].equals(aTo)) {
                    possible = true;
                    break;
                }
            }
        }
        return possible;
    }

    private IStatus mNode;
    private IStatus[] mFollowingNodes;

};
