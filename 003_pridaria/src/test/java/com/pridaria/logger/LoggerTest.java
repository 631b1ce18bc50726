package com.pridaria.logger;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LoggerTest {

    private final List<Level> mLevels = new ArrayList<Level>();

    private final AppenderSkeleton mAppender = new AppenderSkeleton() {
        protected void append(LoggingEvent aEvent) {
            mLevels.add(aEvent.getLevel());
        }
        public void close() {
        }
        public boolean requiresLayout() {
            return false;
        }
    };

    private Level mOldLevel;

    private java.util.Enumeration<?> mOldAppenders;

    @Before
    public void attach() {
        org.apache.log4j.Logger root = org.apache.log4j.Logger.getRootLogger();
        mOldLevel = root.getLevel();
        root.setLevel(Level.DEBUG);
        mOldAppenders = root.getAllAppenders();
        root.removeAllAppenders();
        root.addAppender(mAppender);
    }

    @After
    public void detach() {
        org.apache.log4j.Logger root = org.apache.log4j.Logger.getRootLogger();
        root.removeAppender(mAppender);
        while (mOldAppenders.hasMoreElements())
            root.addAppender((org.apache.log4j.Appender) mOldAppenders.nextElement());
        root.setLevel(mOldLevel);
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
        assertEquals(6, mLevels.size());
        for (Level level : mLevels)
            assertEquals(Level.DEBUG, level);
        mLevels.clear();

        Logger.message(this, "m");
        Logger.warning(null, "m");
        Logger.error(this, e);
        assertEquals(List.of(Level.INFO, Level.WARN, Level.ERROR), mLevels);
    }
}
