package com.pridaria.messaging.util.pdas.statemachine;

/**
 * Priority of a job.
 */
public enum PriorityEnum {
    prioLow
}
