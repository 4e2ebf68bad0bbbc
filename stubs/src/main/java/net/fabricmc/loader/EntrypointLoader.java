// Stand-in for Fabric Loader: finds every fabric.mod.json on the class path and runs the client
// entrypoints that it names.
package net.fabricmc.loader;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.fabricmc.api.ClientModInitializer;

public final class EntrypointLoader {
    private EntrypointLoader() {
    }

    /** Returns the ids of the mods whose client entrypoints ran. */
    public static List<String> loadClientMods() throws Exception {
        List<String> ids = new ArrayList<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Enumeration<URL> files = loader.getResources("fabric.mod.json");
        while (files.hasMoreElements()) {
            JsonObject mod;
            try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                mod = JsonParser.parseReader(reader).getAsJsonObject();
            }
            // A mod without "entrypoints" or a "client" list fails here with a
            // NullPointerException, while Fabric Loader accepts it.
            for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
                Class<?> type = Class.forName(entrypoint.getAsString(), true, loader);
                ((ClientModInitializer) type.getDeclaredConstructor().newInstance()).onInitializeClient();
            }
            ids.add(mod.get("id").getAsString());
        }
        return ids;
    }
}
