/*
 * Holds one log entry's shared metadata and a typed payload object, and lets both cross a Parcel.
 * Each constructor takes the session UID and logging time, reads person and location ids from the
 * logger configuration when it is initialized, and creates an empty payload that subclasses then
 * fill. When the entry is parcelled, every field is written in a fixed order, absent numbers
 * become -1, and the payload goes out as Gson JSON plus its class name. The Parcel constructor
 * reads the same order back and rebuilds the payload from that class name.
 */
package com.Renrivo.android.log.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.Renrivo.android.log.sdk.exceptions.NotInitializedException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class BaseBuilder<T> implements Parcelable {

    /**
     * Stored as the numeric LogLevel value rather than the enum; getLevel maps it back.
     */
    private int level;
    private String sessionUid;
    private String personId;
    private String locationid;
    private Long logTime;
    private Long duration;
    private String section;
    private Integer tappId;
    private String fileName;
    private Integer lineNumber;

    /**
     * Payload object owned by the subclass; its setters write into it, and getContents and
     * writeToParcel serialize it with Gson.
     */
    protected T data;

    /**
     * Uses level INFORMATION and never records caller file, method or line. If the logger is not
     * initialized, the exception is printed and personId or locationid stays null.
     */
    public BaseBuilder(Class<T> dataClass) {
        level = LogLevel.INFORMATION.getValue();

        sessionUid = TobitLogger.getSessionUID();
        logTime = System.currentTimeMillis();
        try {
            personId = TobitLogger.getConfiguration().getPersonId();
        } catch (NotInitializedException e) {
            e.printStackTrace();
        }
        try {
            locationid = TobitLogger.getConfiguration().getLocationId();
        } catch (NotInitializedException e) {
            e.printStackTrace();
        }

        // newInstance needs a no-argument constructor the caller can reach. If the class is null
        // or creation fails, data stays null.
        if(dataClass != null) {
            try {
                data = dataClass.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * With a level of WARNING or higher, the caller's file, method and line are recorded as
     * fileName, section and lineNumber.
     */
    public BaseBuilder(Class<T> dataClass, LogLevel logLevel) {
        this.level = logLevel.getValue();
        sessionUid = TobitLogger.getSessionUID();
        try {
            personId = TobitLogger.getConfiguration().getPersonId();
        } catch (NotInitializedException e) {
            e.printStackTrace();
        }
        try {
            locationid = TobitLogger.getConfiguration().getLocationId();
        } catch (NotInitializedException e) {
            e.printStackTrace();
        }
        // The stack index counts a fixed number of frames. Adding another constructor layer
        // between a subclass and this one would change which frame is read.
        if(this.level >= LogLevel.WARNING.getValue()) {
            // frame 4 is the code that created the concrete builder
            StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[4];
            fileName = stackTraceElement.getFileName();
            section = stackTraceElement.getMethodName();
            lineNumber = stackTraceElement.getLineNumber();
        }
        logTime = System.currentTimeMillis();
        if(dataClass != null) {
            try {
                data = dataClass.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as the level-only constructor, but also stores a duration, which may be null.
     */
    public BaseBuilder(Class<T> dataClass, LogLevel logLevel, Long duration) {
        this.level = logLevel.getValue();
        sessionUid = TobitLogger.getSessionUID();
        try {
            personId = TobitLogger.getConfiguration().getPersonId();
        } catch (NotInitializedException e) {
            e.printStackTrace();
        }
        try {
            locationid = TobitLogger.getConfiguration().getLocationId();
        } catch (NotInitializedException e) {
            e.printStackTrace();
        }
        this.duration = duration;
        if(this.level >= LogLevel.WARNING.getValue()) {
            // frame 4 is the code that created the concrete builder
            StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[4];
            fileName = stackTraceElement.getFileName();
            section = stackTraceElement.getMethodName();
            lineNumber = stackTraceElement.getLineNumber();
        }
        logTime = System.currentTimeMillis();
        if(dataClass != null) {
            try {
                data = dataClass.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as the level-only constructor, but also stores a tappId, which may be null.
     */
    public BaseBuilder(Class<T> dataClass, LogLevel logLevel, Integer tappId) {
        this.level = logLevel.getValue();
        sessionUid = TobitLogger.getSessionUID();
        try {
            personId = TobitLogger.getConfiguration().getPersonId();
        } catch (NotInitializedException e) {
            e.printStackTrace();
        }
        try {
            locationid = TobitLogger.getConfiguration().getLocationId();
        } catch (NotInitializedException e) {
            e.printStackTrace();
        }
        this.tappId = tappId;
        if(this.level >= LogLevel.WARNING.getValue()) {
            // frame 4 is the code that created the concrete builder
            StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[4];
            fileName = stackTraceElement.getFileName();
            section = stackTraceElement.getMethodName();
            lineNumber = stackTraceElement.getLineNumber();
        }
        logTime = System.currentTimeMillis();
        if(dataClass != null) {
            try {
                data = dataClass.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Combines the duration and tappId variants. Every constructor sets logTime, so it is never
     * null after construction.
     */
    public BaseBuilder(Class<T> dataClass, LogLevel logLevel, Long duration, Integer tappId) {
        this.level = logLevel.getValue();
        sessionUid = TobitLogger.getSessionUID();
        try {
            personId = TobitLogger.getConfiguration().getPersonId();
        } catch (NotInitializedException e) {
            e.printStackTrace();
        }
        try {
            locationid = TobitLogger.getConfiguration().getLocationId();
        } catch (NotInitializedException e) {
            e.printStackTrace();
        }
        this.duration = duration;
        this.tappId = tappId;
        if(this.level >= LogLevel.WARNING.getValue()) {
            // frame 4 is the code that created the concrete builder
            StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[4];
            fileName = stackTraceElement.getFileName();
            section = stackTraceElement.getMethodName();
            lineNumber = stackTraceElement.getLineNumber();
        }
        logTime = System.currentTimeMillis();
        if(dataClass != null) {
            try {
                data = dataClass.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Always rebuilds a plain BaseBuilder, so a parcelled subclass comes back as its base type.
     */
    public static final Creator<BaseBuilder> CREATOR = new Creator<BaseBuilder>() {
        @Override
        public BaseBuilder createFromParcel(Parcel in) {
            return new BaseBuilder(in);
        }

        @Override
        public BaseBuilder[] newArray(int size) {
            return new BaseBuilder[size];
        }
    };

    /**
     * The reads must follow exactly the order used in writeToParcel. Moving or adding a field in
     * one place and not the other shifts every later value.
     */
    protected BaseBuilder(Parcel in) {
        level = in.readInt();
        sessionUid = in.readString();
        personId = in.readString();
        locationid = in.readString();
        logTime = in.readLong();
        duration = in.readLong();
        section = in.readString();
        tappId = in.readInt();
        String jsonData = in.readString();
        fileName = in.readString();
        lineNumber = in.readInt();
        // This is null when data was null at write time.
        String dataClassName = in.readString();

        // -1 marks a missing value, so a stored -1 (for example a duration of -1) comes back as
        // null.
        if(duration == -1) {
            duration = null;
        }

        if(lineNumber == -1) {
            lineNumber = null;
        }

        if(tappId == -1) {
            tappId = null;
        }

        // The TypeToken type is only a fallback. It is used when no class name was written or the
        // class cannot be loaded.
        Type type = new TypeToken<T>(){}.getType();
        if(dataClassName != null) {
            try {
                type = Class.forName(dataClassName);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        // A null jsonData yields a null payload. Otherwise the JSON fields are mapped onto a new
        // instance of the resolved type.
        data = Utils.getGson().fromJson(jsonData, type);
    }

    /**
     * Linear scan over LogLevel.values(). An int that matches no constant, for example after a bad
     * parcel, falls back to INFORMATION.
     */
    LogLevel getLevel() {
        for(int i = 0; i < LogLevel.values().length; i++) {
            if(level == LogLevel.values()[i].getValue()) {
                return LogLevel.values()[i];
            }
        }
        return LogLevel.INFORMATION;
    }

    /**
     * Serializes only the payload, so for a ScreenBuilder this gives the JSON of its name field,
     * not the metadata fields.
     */
    String getContents() {
        return Utils.getGson().toJson(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(level);
        dest.writeString(sessionUid);
        dest.writeString(personId);
        dest.writeString(locationid);
        // logTime is not mapped back from -1 on read, unlike duration, tappId and lineNumber.
        dest.writeLong(logTime != null? logTime : -1);
        dest.writeLong(duration != null ? duration : -1);
        dest.writeString(section);
        dest.writeInt(tappId != null? tappId : -1);
        // Writes the payload's JSON. A null payload becomes Gson's "null" text, which reads back
        // as null.
        dest.writeString(Utils.getGson().toJson(data));
        dest.writeString(fileName);
        dest.writeInt(lineNumber != null ? lineNumber : -1);
        // The runtime class name lets the reader pick the concrete payload type, since the generic
        // T is not known at runtime.
        dest.writeString(data != null ? data.getClass().getName() : null);
    }
}
