package com.selmevia.insight.core.domain.logic;

/**
 * Something that holds state, such as a cache, which maintenance must release and rebuild:
 * startMaintenance lets go of it before the data is changed, endMaintenance loads it again.
 */
public interface Maintainable {

    public void startMaintenance() throws Exception;

    public void endMaintenance() throws Exception;
}
