package com.ralsanor.ApiUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Custom deserializer that always produces a list:
 * if the element is an array, every entry is deserialized into the list;
 * if the element is a single JSON object, a list with that one element is returned.
 */

public class SingleElementToListDeserializer<AEPSTrnHstResponseTrnListBean> implements JsonDeserializer<List<AEPSTrnHstResponseTrnListBean>> {

    /**
     * The element type that every JSON entry is deserialized into, supplied by the caller because
     * of erasure.
     */
    private final Class<AEPSTrnHstResponseTrnListBean> clazz;

    public SingleElementToListDeserializer(Class<AEPSTrnHstResponseTrnListBean> clazz) {
        this.clazz = clazz;
    }

    @Override
    public List<AEPSTrnHstResponseTrnListBean> deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
        List<AEPSTrnHstResponseTrnListBean> list = new ArrayList<>();

        if (element.isJsonArray()) {
            for (JsonElement e : element.getAsJsonArray()) {
                list.add((AEPSTrnHstResponseTrnListBean) context.deserialize(e, clazz));
            }
        } else if (element.isJsonObject()) {
            list.add((AEPSTrnHstResponseTrnListBean) context.deserialize(element, clazz));
        } else {
            throw new RuntimeException("Unexpected JSON type: " + element.getClass());
        }
        return list;
    }
}
