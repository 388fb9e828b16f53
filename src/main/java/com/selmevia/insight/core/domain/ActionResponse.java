package com.selmevia.insight.core.domain;

/**
 * Outcome of an action requested by a user or an importer: a status and a message for the user.
 */
public interface ActionResponse {

    public enum Status { SUCCESS, FAILED }

    public Status getStatus();

    public String getMessage();
}
