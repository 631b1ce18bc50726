package com.pridaria.entity;

/**
 * Defines interface for an objects status.
 * <p>
 * Status refines {@link ICode} adding several state checks to it.
 */

public interface IStatus extends ICode {
    
    /**
     * Checks if it is active status.
     */
    boolean isActive();

    /**
     * Checks if status meaning is deleted.
     */
    boolean isDeleted();

    /**
     * Checks if it is inactive status.
     */
    boolean isInactive();

    /**
     * Checks if it is initial status.
     */
    boolean isInitial();

};
