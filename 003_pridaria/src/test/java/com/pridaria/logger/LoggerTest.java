/*
 * Checks that each static Logger method reaches the log4j root logger at the level its name
 * suggests. Before each test, attach swaps the root logger's appenders for one appender that
 * records only the level of each event in mLevels, and sets the root level to DEBUG so debug
 * events pass. After the test, detach puts both back. The test calls the methods in a fixed order
 * and compares the recorded levels.
 */
package com.pridaria.logger;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.config.Property;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LoggerTest {

    /**
     * Levels in the order the events reached mAppender; cleared between the two halves of the
     * test.
     */
    private final List<Level> mLevels = new ArrayList<Level>();

    /**
     * Named "levels" so that detach can remove it by name; it has no filter or layout, and
     * ignoreExceptions is true.
     */
    private final AbstractAppender mAppender = new AbstractAppender("levels", null, null, true, Property.EMPTY_ARRAY) {
        public void append(LogEvent aEvent) {
            mLevels.add(aEvent.getLevel());
        }
    };

    private Level mOldLevel;

    private List<Appender> mOldAppenders;

    @Before
    public void attach() {
        LoggerConfig root = LoggerContext.getContext(false).getConfiguration().getRootLogger();
        mOldLevel = root.getLevel();
        // Copied into a new list first, so the removals below do not change the collection being
        // iterated and detach still knows what to re-add.
        mOldAppenders = new ArrayList<Appender>(root.getAppenders().values());
        for (Appender a : mOldAppenders)
            root.removeAppender(a.getName());
        // Started before it is attached, since log4j does not hand events to an appender that is
        // not started.
        mAppender.start();
        root.addAppender(mAppender, Level.DEBUG, null);
        root.setLevel(Level.DEBUG);
        // Existing loggers pick up the changed root level and appenders only after updateLoggers.
        LoggerContext.getContext(false).updateLoggers();
    }

    @After
    public void detach() {
        LoggerConfig root = LoggerContext.getContext(false).getConfiguration().getRootLogger();
        root.removeAppender("levels");
        // Re-added with a null level and filter, so each old appender gets every event the root
        // logger passes.
        for (Appender a : mOldAppenders)
            root.addAppender(a, null, null);
        root.setLevel(mOldLevel);
        LoggerContext.getContext(false).updateLoggers();
    }

    @Test
    public void eachMethodLogsAtTheLevelItNames() {
        Exception e = new Exception("x");
        Logger.debug(e);
        Logger.debug("m");
        Logger.debug(this, e);
        Logger.debug(null, e);
        Logger.debug(this, "m");
        Logger.debug(null, "m");
        // Exactly six events, so a null owner neither drops the event nor adds one.
        assertEquals(6, mLevels.size());
        for (Level level : mLevels)
            assertEquals(Level.DEBUG, level);
        // Cleared so the next assertion sees only the next three calls.
        mLevels.clear();

        Logger.message(this, "m");
        Logger.warning(null, "m");
        Logger.error(this, e);
        assertEquals(List.of(Level.INFO, Level.WARN, Level.ERROR), mLevels);
    }
}
