/*
 * Gson deserializer that turns a JSON array of stored favorites into a mixed list of
 * FavoriteRecord subtypes. The 'type' string of each element picks the concrete class, and a fresh
 * default Gson then decodes that element, so this deserializer does not recurse into itself. Input
 * that is not an array yields an empty list.
 */
package de.lansavia.clevertankenlibrary.models;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RecordDeserializer implements JsonDeserializer<List<FavoriteRecord>> {

    @Override
    public List<FavoriteRecord> deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        List<FavoriteRecord> list = new ArrayList<>();
        Log.d("Favoriten DESERIALIZER", "STORED: " + json.toString());

        if (json.isJsonArray()){
            JsonArray jsonArray = json.getAsJsonArray();
            Gson gson = new Gson();

            for (JsonElement e : jsonArray) {
                Log.d("Favoriten", "type: " + e.getAsJsonObject().get("type"));
                // Each element must be a JSON object whose 'type' matches a FavoriteRecordType
                // constant name exactly; valueOf throws IllegalArgumentException otherwise.
                FavoriteRecord.FavoriteRecordType favoriteRecordType = FavoriteRecord.FavoriteRecordType.valueOf(e.getAsJsonObject().get("type").getAsString());

                // A type with no case here adds nothing to the list.
                switch (favoriteRecordType) {
                    case GAS_STATION:
                        Tankstelle t = gson.fromJson(e, Tankstelle.class);
                        list.add(t);
                        break;
                    case GROUP:
                        Group group = gson.fromJson(e, Group.class);
                        list.add(group);
                        break;
                }


                Log.d("APP DESERIALIZE", favoriteRecordType + "..." + type.toString());
            }
        }

        return list;
    }
}
