package com.Renrivo.android.log.sdk;

import android.support.annotation.NonNull;

public class Builders {

    /**
     * Builder for an screen log entry
     */
    public static class ScreenBuilder extends BaseBuilder<ScreenBuilder.ScreenBuilderData> {

        /**
         * Initiates the creation of a new screen log entry with the given customer data
         * @param name layout name
         */
        public ScreenBuilder(@NonNull String name) {
            super(ScreenBuilderData.class);
            setName(name);
        }

        /**
         * Initiates the creation of a new screen log entry with the given customer data
         * @param name layout name
         * @param logLevel custom level
         */
        public ScreenBuilder(@NonNull String name, @NonNull LogLevel logLevel) {
            super(ScreenBuilderData.class, logLevel);

            setName(name);
        }

        /**
         * change the layout name
         * @param name layout name
         */
        public void setName(@NonNull String name) {
            data.name = name;
        }

        protected static class ScreenBuilderData {
            private String name;
        }

    }

    /**
     * Builder for an social log entry
     */
    public static class SocialBuilder extends BaseBuilder<SocialBuilder.SocialBuilderData> {

        /**
         * Initiates the creation of a new social log entry with the given customer data
         * @param name name of the social entry
         */
        public SocialBuilder(@NonNull String name) {
            super(SocialBuilderData.class);

            setName(name);
            setAction("default");
        }

        /**
         * Initiates the creation of a new social log entry with the given customer data
         * @param name name of the social entry
         * @param logLevel custom level
         */
        public SocialBuilder(@NonNull String name, @NonNull LogLevel logLevel) {
            super(SocialBuilderData.class, logLevel);

            setName(name);
            setAction("default");
        }

        /**
         * Initiates the creation of a new social log entry with the given customer data
         * @param name name of the social entry
         * @param action name of the action
         */
        public SocialBuilder(@NonNull String name, @NonNull String action) {
            super(SocialBuilderData.class);

            setName(name);
            setAction(action);
        }

        /**
         * Initiates the creation of a new social log entry with the given customer data
         * @param name name of the social entry
         * @param action name of the action
         * @param logLevel custom level
         */
        public SocialBuilder(@NonNull String name, @NonNull String action, @NonNull LogLevel logLevel) {
            super(SocialBuilderData.class, logLevel);

            setName(name);
            setAction(action);
        }

        /**
         * set name of the social entry
         * @param name name of the social entry
         */
        public void setName(@NonNull String name) {
            data.name = name;
        }

        /**
         * set name of the action
         * @param action name of the action
         */
        public void setAction(@NonNull String action) {
            data.action = action;
        }

        protected static class SocialBuilderData {
            private String action;
            private String name;
        }

    }

    /**
     * Builder for an event log entry
     */
    public static class EventBuilder extends BaseBuilder<EventBuilder.EventBuilderData> {

        /**
         * Initiates the creation of a new event entry with the given customer data
         * @param action name of the action
         * @param value value to log
         */
        public EventBuilder(@NonNull String action, @NonNull String value) {
            super(EventBuilderData.class);

            setAction(action);
            setValue(value);
        }

        /**
         * Initiates the creation of a new event entry with the given customer data
         * @param action name of the action
         * @param value value to log
         * @param logLevel custom level
         */
        public EventBuilder(@NonNull String action, @NonNull String value, @NonNull LogLevel logLevel) {
            super(EventBuilderData.class, logLevel);

            setAction(action);
            setValue(value);
        }

        /**
         * set name of the action
         * @param action name of the action
         */
        public void setAction(@NonNull String action) {
            data.action = action;
        }

        /**
         * set the value to log
         * @param value value to log
         */
        public void setValue(@NonNull String value) {
            data.value = value;
        }

        protected static class EventBuilderData {
            private String action;
            private String value;
        }

    }

    /**
     * Builder for an measure log entry
     */
    public static class MeasureBuilder extends BaseBuilder<MeasureBuilder.MeasureBuilderData> {

        /**
         * Initiates the creation of a new measure log entry with the given customer data
         * @param name name of the measure entry
         * @param time measured time
         */
        public MeasureBuilder(@NonNull String name, long time) {
            super(MeasureBuilderData.class);

            setName(name);
            setTime(time);
        }

        /**
         * Initiates the creation of a new measure log entry with the given customer data
         * @param name name of the measure entry
         * @param time measured time
         * @param logLevel custom level
         */
        public MeasureBuilder(@NonNull String name, long time, @NonNull LogLevel logLevel) {
            super(MeasureBuilderData.class, logLevel);

            setName(name);
            setTime(time);
        }

        /**
         * set name of the measure entry
         * @param name name of the measure entry
         */
        public void setName(@NonNull String name) {
            data.name = name;
        }

        /**
         * set measured time
         * @param time measured time
         */
        public void setTime(long time) {
            data.time = time;
        }

        protected static class MeasureBuilderData {
            private String name;
            private long time;
        }

    }

    /**
     * Builder for an hit log entry
     */
    public static class HitBuilder extends BaseBuilder<HitBuilder.HitBuilderData> {

        /**
         * Initiates the creation of a new hit log entry with the given customer data
         * @param name name of the hit entry
         */
        public HitBuilder(@NonNull String name) {
            super(HitBuilderData.class);

            setName(name);
            setCount(1);
        }

        /**
         * Initiates the creation of a new hit log entry with the given customer data
         * @param name name of the hit entry
         * @param logLevel custom level
         */
        public HitBuilder(@NonNull String name, @NonNull LogLevel logLevel) {
            super(HitBuilderData.class, logLevel);

            setName(name);
            setCount(1);
        }

        /**
         * Initiates the creation of a new hit log entry with the given customer data
         * @param name name of the hit entry
         * @param count counted hits
         */
        public HitBuilder(@NonNull String name, int count) {
            super(HitBuilderData.class);

            setName(name);
            setCount(count);
        }

        /**
         * Initiates the creation of a new hit log entry with the given customer data
         * @param name name of the hit entry
         * @param count counted hits
         * @param logLevel custom level
         */
        public HitBuilder(@NonNull String name, int count, @NonNull LogLevel logLevel) {
            super(HitBuilderData.class, logLevel);

            setName(name);
            setCount(count);
        }

        /**
         * set name of the hit entry
         * @param name name of the hit entry
         */
        public void setName(@NonNull String name) {
            data.name = name;
        }

        String getName() {
            return data.name;
        }

        /**
         * set the count of hits
         * @param count counted hits
         */
        public void setCount(int count) {
            data.count = count;
        }

        int getCount() {
            return data.count;
        }

        protected static class HitBuilderData {
            private int count;
            private String name;
        }

    }

}
