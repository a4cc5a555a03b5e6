// Part of the stand-in backend server: the launch-screen ad (app.example) and its image (img.example).
package cn.alnora.stubserver;

import com.google.gson.JsonElement;

import java.net.URI;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The launch-screen ads, seeded from the "ad" section of data.json. An ad is for the schools it
 * names (for everyone when it names none) until it expires (expireDay from today, none when absent);
 * a user who is not signed in gets only the ads for everyone. Each ad's image is served at its own
 * address from the PNG kept with it.
 */
final class AdEndpoints {
    private AdEndpoints() {
    }

    static final class Ad {
        long id, expire;
        String image, link, service, title, convertLink;
        int accessSso;
        Integer expireDay;
        List<String> schIds = new ArrayList<>();
        /** The image file, base64. */
        String png;
    }

    static final class State {
        List<Ad> ads = new ArrayList<>();
    }

    static void register(Routes routes, Store store) {
        routes.service("app", "app.example")
                .post("/apiv2/app/student/api/basic/ad", req -> current(store, req));
        Routes.Scope img = routes.service("img", "img.example");
        for (Ad ad : state(store).ads) {
            img.get(URI.create(ad.image).getPath(), req -> new Routes.Raw(200, "image/png", Base64.getDecoder().decode(ad.png)));
        }
    }

    static State state(Store store) {
        return store.module("ad", () -> {
            JsonElement section = store.seed.get("ad");
            State st = section == null ? new State() : StubServer.GSON.fromJson(section, State.class);
            st.ads.forEach(ad -> ad.expire = ad.expireDay == null ? 0 : store.dayStart(ad.expireDay));
            return st;
        });
    }

    /** The first ad the user may see now; none (an empty answer) when there is none. */
    static Object current(Store store, Request req) {
        Store.User u = req.userOrNull();
        long now = store.now();
        for (Ad ad : state(store).ads) {
            boolean forUser = ad.schIds.isEmpty() || (u != null && ad.schIds.contains(u.schId));
            if (forUser && (ad.expire == 0 || ad.expire > now)) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", ad.id);
                m.put("image", ad.image);
                m.put("link", ad.link);
                m.put("service", ad.service);
                m.put("expire", ad.expire);
                m.put("title", ad.title);
                m.put("convertLink", ad.convertLink);
                m.put("accessSso", ad.accessSso);
                return m;
            }
        }
        return Map.of();
    }
}
