// Stand-in server: a player profile with its textures.
package standin;

import java.net.URL;
import java.util.Objects;
import java.util.UUID;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;

public final class Profile implements PlayerProfile {
    private final UUID id;
    private Skin textures = new Skin();

    Profile(UUID id) {
        this.id = id;
    }

    public PlayerTextures getTextures() { return textures; }
    /**
     * Only the skin URL is copied here; Bukkit's setTextures also copies the skin model and cape.
     */
    public void setTextures(PlayerTextures t) { textures.skin = t == null ? null : t.getSkin(); }

    @Override
    public Profile clone() {
        Profile p = new Profile(id);
        p.textures.skin = textures.skin;
        return p;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Profile p && Objects.equals(p.id, id)
                && Objects.equals(String.valueOf(p.textures.skin), String.valueOf(textures.skin));
    }

    @Override
    public int hashCode() { return Objects.hash(id, String.valueOf(textures.skin)); }

    static final class Skin implements PlayerTextures {
        private URL skin;

        public URL getSkin() { return skin; }
        public void setSkin(URL url) { skin = url; }
    }
}
