/*
 * Builds a DataObject by reflection from a parsed ObjectValue. deserialize creates the target
 * class through its no-argument constructor, then walks the class's declared fields and fills each
 * one from the ObjectValue entry whose key matches the field name. A list entry is assigned as the
 * raw list of ObjectValue elements, while a scalar entry is unwrapped to its inner value. A
 * failure on one field is logged and skipped, so the other fields are still filled. Debug messages
 * go to an optional handler set through attachDebugHandler.
 */
package cz.sellania.mibcm.internal.module.protocol;

import cz.sellania.mibcm.data.DataObject;
import cz.sellania.mibcm.internal.module.Logger;
import cz.sellania.mibcm.internal.module.debug.IDebugHandler;
import cz.sellania.mibcm.internal.module.debug.IDebuggable;
import cz.sellania.mibcm.internal.module.protocol.data.ObjectValue;
import cz.sellania.mibcm.internal.module.protocol.data.types.AbsoluteValue;
import cz.sellania.mibcm.internal.module.protocol.data.types.AbstractValue;
import cz.sellania.mibcm.internal.module.protocol.data.types.ActivityValue;
import cz.sellania.mibcm.internal.module.protocol.data.types.TextValue;
import cz.sellania.mibcm.internal.module.protocol.data.types.TimeValue;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Utility class for car object deserialization.
 */

public class CarDeserializer implements IDebuggable {

    /**
     * Stays null until attachDebugHandler is called, and while it is null handleDebug does
     * nothing.
     */
    private IDebugHandler debugHandler;

    /**
     * Returns a new empty ArrayList whose element type is fixed by the class argument; the
     * argument itself is not otherwise read.
     */
    public static <T> List<T> createListOfType(Class<T> clazz) {
        return new ArrayList<T>();
    }

    /**
     * Converts responded object.
     */
    public DataObject deserialize(ObjectValue objectValue, Type type) {
        try {
            // Only a plain Class can be instantiated here; a parameterized or other Type skips the
            // block and the method returns null.
            if (type instanceof Class<?>) {
                Class<?> clazz = (Class<?>) type;
                // Needs an accessible no-argument constructor; if there is none, the method ends
                // up in the InstantiationException or IllegalAccessException handler below and
                // returns null.
                Object objectInstance = clazz.newInstance();
                // getDeclaredFields returns only this class's own fields, including private ones,
                // which is why setAccessible is called below; inherited fields are never filled.
                Field[] fields = clazz.getDeclaredFields();


                for (Field field : fields) {
                    try {
                        String varName = field.getName();
                        // A leading underscore is dropped, so a field named _speed is matched
                        // against the key speed.
                        if (varName.startsWith("_")) {
                            varName = varName.substring(1);
                        }
                        field.setAccessible(true);
                        // The list lookup comes first, and a non-null result means the key names a
                        // list, so the scalar lookup is skipped.
                        List<ObjectValue> listValue = objectValue.getList(varName);
                        if (listValue != null) {
                            handleDebug("Found list in incoming object, setting list by reflection, list name=" + varName);
                            Type genericFieldType = field.getGenericType();
                            handleDebug("Found generic type of list: " + genericFieldType.toString());
                            // The list of ObjectValue is stored as it is; the generic element type
                            // is only logged and is not used to convert the elements.
                            field.set(objectInstance, listValue);

                        } else {
                            // The capitalized key is tried first, then the lowercase-initial one:
                            // the field speed looks up Speed, and if that is missing, speed.
                            String valName = varName.substring(0, 1).toUpperCase() + varName.substring(1);
                            AbstractValue absValue = objectValue.get(valName);
                            if (absValue == null) {
                                absValue = objectValue.get(valName.substring(0, 1).toLowerCase() + valName.substring(1));
                            }

                            // RelativeValue and EnumValue instances take the AbsoluteValue and
                            // TextValue branches as subclasses; a missing entry or any other kind
                            // leaves the field at its constructor default.
                            if (absValue instanceof TimeValue) {
                                // If the unwrapped value does not fit the field's type, field.set
                                // throws, and the catch below handles it.
                                field.set(objectInstance, ((TimeValue) absValue).getVal());
                            } else if (absValue instanceof AbsoluteValue) {
                                field.set(objectInstance, ((AbsoluteValue) absValue).getVal());
                            } else if (absValue instanceof ActivityValue) {
                                field.set(objectInstance, ((ActivityValue) absValue).getVal());
                            } else if (absValue instanceof TextValue) {
                                field.set(objectInstance, ((TextValue) absValue).getVal());
                            }

                        }

                    } catch (Exception e) {
                        // The exception is caught inside the loop, so the remaining fields are
                        // still processed.
                        Logger.e(CarDeserializer.class.getSimpleName(), field.getName() + " assign failed: " + e.getMessage());
                        handleDebug(field.getName() + " assign failed: " + e.getMessage());
                    }
                }
                // The target class must be a DataObject subtype; otherwise this cast throws out of
                // the method, since that exception is not caught here.
                return (DataObject) objectInstance;
            }

        } catch (InstantiationException e) {
            Logger.e(CarDeserializer.class.getSimpleName(), "InstantiationException: " + e.getMessage());
            handleDebug("InstantiationException: " + e.getMessage());
        } catch (IllegalAccessException e) {
            Logger.e(CarDeserializer.class.getSimpleName(), "IllegalAccessException: " + e.getMessage());
            handleDebug("IllegalAccessException: " + e.getMessage());
        }
        // Reached for a Type that is not a Class and after an instantiation or access failure.
        return null;
    }

    @Override
    public void attachDebugHandler(IDebugHandler handler) {
        debugHandler = handler;
    }

    /**
     * Adds the current thread name as a prefix so that messages from different threads can be told
     * apart.
     */
    private void handleDebug(String msg) {
        if (debugHandler != null) {
            String tName = Thread.currentThread().getName();
            debugHandler.onHandleDebug(tName + " " + msg);
        }
    }

    private void handleError(String msg) {
        if (debugHandler != null) {
            String tName = Thread.currentThread().getName();
            debugHandler.onHandleError(tName + " " + msg);
        }
    }
}
