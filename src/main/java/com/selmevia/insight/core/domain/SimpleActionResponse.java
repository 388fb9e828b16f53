package com.selmevia.insight.core.domain;

/**
 * Mutable ActionResponse. Status and message stay null until set.
 */
public class SimpleActionResponse implements ActionResponse {

    protected String message;
    protected Status status;

    public SimpleActionResponse() {
    }

    public SimpleActionResponse(String message, Status status) {
        this.message = message;
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    /**
     * True only for SUCCESS, so a response with no status has not succeeded.
     */
    public boolean succeeded() {
        return status == Status.SUCCESS;
    }

    public String toString() {
        return "ActionResponse[" + status + "]: " + (message == null ? "" : message);
    }
}
