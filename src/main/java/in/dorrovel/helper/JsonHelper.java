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
     * The result has classType's type. One shared Gson instance serves every call.
     */
    public static <T> T fromJson(String json, Class<T> classType) {
        return gson.fromJson(json, classType);
    }

}
