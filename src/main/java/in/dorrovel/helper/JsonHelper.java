package in.dorrovel.helper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public class JsonHelper {

    public static Gson gson = new Gson();
    static Type mapType = new TypeToken<Map<String, String>>() {
    }.getType();

    /**
     * Callers must cast the result to classType. One shared Gson instance serves every call.
     */
    public static Object fromJson(String json, Class<?> classType) {
        return gson.fromJson(json, classType);
    }

}
