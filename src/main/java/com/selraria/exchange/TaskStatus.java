package com.selraria.exchange;

/**
 * Defines the status of a task.
 * 
 */
public enum TaskStatus {
    
    /**
     * "Not started"
     */
    NOT_STARTED, 
    /**
     * "In progress"
     */
    IN_PROGRESS, 
    /**
     * "Completed"
     */
    COMPLETED, 
    /**
     * "Waiting on someone else"
     */
    WAITING_ON_SOMEONE_ELSE, 
    /**
     * "Deferred"
     */
    DEFERRED;
}
