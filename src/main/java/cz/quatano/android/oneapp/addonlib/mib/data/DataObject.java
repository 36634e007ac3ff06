package cz.quatano.android.oneapp.addonlib.mib.data;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public abstract class DataObject {

    private final long mUpdatedAtTimestamp;

    public DataObject() {
        // Set once at construction. The comparisons in this package ignore it, so objects built at
        // different times can still be equal.
        mUpdatedAtTimestamp = System.currentTimeMillis();
    }

    /**
     * Get timestamp when object was initialized.
     * @return time in milliseconds since epoch
     */
    public long getUpdatedAtTimestamp() {
        return mUpdatedAtTimestamp;
    }

    /**
     * Compare two data objects. They are equal to each other when they have same values.
     * @param dataObject to compare data
     * @param ignoreUnits if comparison should ignore units
     * @return true when data objects are equal
     */
    public boolean isEquals(DataObject dataObject, boolean ignoreUnits) {
        // isInstance lets a subclass instance pass, so a.isEquals(b) can be true while
        // b.isEquals(a) is false.
        if ((dataObject != null) && (this.getClass().isInstance(dataObject))) {
            return isEqualsInternal(dataObject, ignoreUnits);
        }

        return false;
    }

    /**
     * Get data from data object and parse it to json.
     * @return data in Json
     */
    public final JsonObject getAsJson(Gson instance) {
        JsonElement jsonElement = instance.toJsonTree(this);
        // The concrete class name is stored so getFromJson can rebuild the same type.
        jsonElement.getAsJsonObject().addProperty("class", this.getClass().getName());
        return jsonElement.getAsJsonObject();
    }

    /**
     * Get object from Json
     * @param instance of gson to parse Json
     * @param jsonObject data object that includes data
     * @return data object
     */
    @Nullable
    public static DataObject getFromJson(Gson instance, JsonObject jsonObject, Context context) {
        DataObject dataObject = null;

        try {
            // Each of these yields null: null input, a missing or non-primitive class entry, an
            // unloadable class, or a parse error.
            if ((jsonObject != null) && (jsonObject.has("class"))) {
                JsonElement element = jsonObject.get("class");

                if (element.isJsonPrimitive()) {
                    String name = element.getAsString();

                    if (name != null) {
                        // Loaded through the given context's class loader. A null context throws
                        // inside the try and also ends in null.
                        Class<?> clazz = context.getClassLoader().loadClass(name);
                        // only data objects may be instantiated from the stored class name
                        if (DataObject.class.isAssignableFrom(clazz)) {
                            dataObject = (DataObject)instance.fromJson(jsonObject, clazz);
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }

        return dataObject;
    }

    /**
     * Get object if is equal to dataObject.
     * @param dataObject to comapare
     * @param ignoreUnits ignore comparing units
     * @return true if equal
     */
    protected abstract boolean isEqualsInternal(@NonNull DataObject dataObject, boolean ignoreUnits);
}
