/*
 * Turns a raw damage-source id and a death message into short German labels and phrases. classify
 * matches the normalized source id against ordered substring lists, then checks keywords in the
 * cleaned message, and finally falls back to a prettified source name. improveMessage cleans the
 * message and gets its category from classify. It then tries German and English sentence patterns,
 * using fallbackForSource for blank or generic messages and humanizeType to turn categories into
 * phrases. All members are static and share no state, so calls may come in any order.
 */
package de.selrenia.minecraftcompanion.deathdetective;

import java.util.Locale;

public final class DeathCauseUtil {
    private DeathCauseUtil() {
    }

    /**
     * The first matching list wins, so order decides overlaps: "player_explosion" reaches the
     * explosion test before the "player" test and becomes "Explosion", not "Spielerangriff". The
     * message is only consulted when no source list matches; e.g. source "minecraft:arrow" returns
     * "Fernkampf / Projektil" without looking at the message.
     */
    public static String classify(String damageSource, String deathMessage) {
        // Lowercasing and mapping '-' and ' ' to '_' lets "Out Of World" match "out_of_world";
        // null becomes "" and matches nothing, so null sources drop straight to the message
        // checks.
        String normalizedSource = normalize(damageSource);

        // Must stay ahead of the plain "generic" test, which would otherwise claim "generic_kill"
        // as "Generischer Schaden".
        if (containsAny(normalizedSource, "generic_kill", "generickill")) {
            return "Generischer Kill (/kill)";
        }
        if (containsAny(normalizedSource, "out_of_world", "outofworld", "outside_border", "outsideborder")) {
            return "Void / Weltgrenze";
        }
        // "fall" is a bare substring, so any id containing it, such as "falling_block", lands
        // here.
        if (containsAny(normalizedSource, "fall", "stalagmite", "falling_block", "fallingblock", "fly_into_wall", "flyintowall")) {
            return "Fallschaden / Kollision";
        }
        if (containsAny(normalizedSource, "lava")) {
            return "Lava";
        }
        if (containsAny(normalizedSource, "in_fire", "infire", "on_fire", "onfire", "hot_floor", "hotfloor", "campfire")) {
            return "Feuer";
        }
        if (containsAny(normalizedSource, "drown")) {
            return "Ertrinken";
        }
        if (containsAny(normalizedSource, "starve")) {
            return "Verhungern";
        }
        if (containsAny(normalizedSource, "freeze")) {
            return "Erfrieren";
        }
        if (containsAny(normalizedSource, "lightning")) {
            return "Blitz";
        }
        if (containsAny(normalizedSource, "cramming")) {
            return "Entity-Cramming";
        }
        if (containsAny(normalizedSource, "in_wall", "inwall")) {
            return "Ersticken in einem Block";
        }
        if (containsAny(normalizedSource, "dry_out", "dryout")) {
            return "Austrocknen";
        }
        if (containsAny(normalizedSource, "player_explosion", "playerexplosion", "bad_respawn_point", "badrespawnpoint", "explosion")) {
            return "Explosion";
        }
        // Projectile ids are tested before "player" and "mob", so an id containing both a
        // projectile word and one of those resolves to "Fernkampf / Projektil".
        if (containsAny(normalizedSource, "arrow", "trident", "fireworks", "thrown", "sonic_boom", "sonicboom")) {
            return "Fernkampf / Projektil";
        }
        if (containsAny(normalizedSource, "player")) {
            return "Spielerangriff";
        }
        if (containsAny(normalizedSource, "mob", "sting")) {
            return "Mobangriff";
        }
        if (containsAny(normalizedSource, "magic", "wither", "dragon_breath", "dragonbreath")) {
            return "Magie / Effekt";
        }
        if (containsAny(normalizedSource, "cactus", "sweet_berry_bush", "sweetberrybush", "thorns")) {
            return "Umweltschaden";
        }
        if (containsAny(normalizedSource, "generic")) {
            return "Generischer Schaden";
        }

        // Formatting codes are stripped before lowercasing, so colored messages still match the
        // German and English keywords below.
        String normalizedMessage = cleanText(deathMessage).toLowerCase(Locale.ROOT);
        // Lava and drowning are tested before the fall keywords, so "tried to swim in lava" yields
        // "Lava" even if it also mentions the ground.
        if (normalizedMessage.contains("lava") || normalizedMessage.contains("swim in lava")) {
            return "Lava";
        }
        if (normalizedMessage.contains("ertrank") || normalizedMessage.contains("drowned")) {
            return "Ertrinken";
        }
        if (normalizedMessage.contains("fiel") || normalizedMessage.contains("gefallen")
                || normalizedMessage.contains("fell") || normalizedMessage.contains("boden")
                || normalizedMessage.contains("ground")) {
            return "Fallschaden";
        }
        if (normalizedMessage.contains("verbr") || normalizedMessage.contains("flammen")
                || normalizedMessage.contains("burned") || normalizedMessage.contains("burnt")
                || normalizedMessage.contains("flames")) {
            return "Feuer";
        }
        if (normalizedMessage.contains("explod") || normalizedMessage.contains("blew up")) {
            return "Explosion";
        }
        if (normalizedMessage.contains("erschossen") || normalizedMessage.contains("shot")) {
            return "Fernkampf / Projektil";
        }
        if (normalizedMessage.contains("verhung") || normalizedMessage.contains("starved")) {
            return "Verhungern";
        }
        if (normalizedMessage.contains("erfror") || normalizedMessage.contains("froze")) {
            return "Erfrieren";
        }
        if (normalizedMessage.contains("erstick") || normalizedMessage.contains("suffocat")) {
            return "Ersticken in einem Block";
        }

        // Callers treat "Unbekannt" and the "Schadensquelle:" prefix as "no real category". For
        // example, the unmatched id "bad_luck" gives "Schadensquelle: Bad luck".
        return damageSource == null || damageSource.isBlank() ? "Unbekannt" : "Schadensquelle: " + prettySource(damageSource);
    }


    public static String improveMessage(String deathMessage, String damageSource) {
        String clean = cleanText(deathMessage);
        // The category is computed from the cleaned message, so the message fallback in classify
        // sees the same text the patterns below see.
        String category = classify(damageSource, clean);
        String lower = clean.toLowerCase(Locale.ROOT);

        if (clean.isBlank() || "unknown".equalsIgnoreCase(clean)) {
            return fallbackForSource(damageSource, category);
        }
        // Stored records hold the improved phrase and are improved again when read back, so a
        // phrase this method gives stays as it is; otherwise "Von Zombie getötet" would become
        // "Von einem Mob getötet".
        if (clean.matches("(?:Von|Durch|In|An) .+|Ertrunken")) return clean;

        // German passive form: "Steve wurde von Zombie getötet." keeps everything after the
        // marker, drops the trailing period and becomes "Von Zombie getötet". The marker's leading
        // space means a victim name must come first.
        int deutschVonIndex = indexOfIgnoreCase(clean, " wurde von ");
        if (deutschVonIndex >= 0) {
            String attacker = trimDeathPunctuation(clean.substring(deutschVonIndex + " wurde von ".length()));
            if (!attacker.isBlank()) return capitalized("Von " + attacker);
        }

        int deutschDurchIndex = indexOfIgnoreCase(clean, " wurde durch ");
        if (deutschDurchIndex >= 0) {
            String source = trimDeathPunctuation(clean.substring(deutschDurchIndex + " wurde durch ".length()));
            if (!source.isBlank()) return capitalized("Durch " + source);
        }

        // German keywords are checked before the English slain/shot/killed patterns, and the loose
        // "lava" test catches any German or English text mentioning lava.
        if (containsAny(lower, "ertrank", "ist ertrunken")) return "Ertrunken";
        if (containsAny(lower, "verhungerte", "verhungert")) return "Verhungert";
        if (containsAny(lower, "erfror", "erfroren")) return "Erfroren";
        if (containsAny(lower, "erstickte", "erstickt")) return "Erstickt";
        if (containsAny(lower, "verbrannte", "verbrannt", "ging in flammen auf")) return "Verbrannt";
        if (containsAny(lower, "fiel aus großer höhe", "fiel aus grosser höhe", "ist aus großer höhe gefallen", "ist aus grosser höhe gefallen")) return "An Fallschaden gestorben";
        if (containsAny(lower, "fiel zu boden", "auf dem boden aufgeschlagen")) return "An Fallschaden gestorben";
        if (containsAny(lower, "explodierte", "in die luft gesprengt")) return "Durch eine Explosion gestorben";
        if (containsAny(lower, "in lava", "lava")) return "In Lava gestorben";
        if (containsAny(lower, "in die leere", "aus der welt gefallen")) return "In die Leere gefallen";

        // "Alex was slain by Zombie." gives "Von Zombie getötet"; shot and killed follow the same
        // cut-after-marker approach with their own verb.
        int englishSlainIndex = indexOfIgnoreCase(clean, " was slain by ");
        if (englishSlainIndex >= 0) {
            String attacker = trimDeathPunctuation(clean.substring(englishSlainIndex + " was slain by ".length()));
            if (!attacker.isBlank()) return "Von " + attacker + " getötet";
        }

        int englishShotIndex = indexOfIgnoreCase(clean, " was shot by ");
        if (englishShotIndex >= 0) {
            String attacker = trimDeathPunctuation(clean.substring(englishShotIndex + " was shot by ".length()));
            if (!attacker.isBlank()) return "Von " + attacker + " erschossen";
        }

        int englishKilledIndex = indexOfIgnoreCase(clean, " was killed by ");
        if (englishKilledIndex >= 0) {
            String attacker = trimDeathPunctuation(clean.substring(englishKilledIndex + " was killed by ".length()));
            if (!attacker.isBlank()) return "Von " + attacker + " getötet";
        }

        if (lower.contains("drowned")) return "Ertrunken";
        if (containsAny(lower, "fell from a high place", "hit the ground too hard", "fell off")) return "An Fallschaden gestorben";
        // All three phrases share one check, and the ternary splits them: "tried to swim in lava"
        // gives "In Lava gestorben", the other two give "Verbrannt".
        if (containsAny(lower, "tried to swim in lava", "burned to death", "went up in flames")) return lower.contains("lava") ? "In Lava gestorben" : "Verbrannt";
        if (lower.contains("blew up")) return "Durch eine Explosion gestorben";
        if (lower.contains("starved to death")) return "Verhungert";
        if (lower.contains("froze to death")) return "Erfroren";
        if (lower.contains("suffocated")) return "Erstickt";

        // A message that only says someone died, such as "Steve died", carries no cause, so the
        // damage source decides the phrase instead.
        if (isGenericMessage(clean)) {
            return fallbackForSource(damageSource, category);
        }

        // Only real categories are humanized; "Unbekannt" and "Schadensquelle: …" would add
        // nothing, so the victim-stripping step gets a chance first.
        if (!"Unbekannt".equals(category) && !category.startsWith("Schadensquelle:")) {
            return humanizeType(category);
        }

        String stripped = stripVictimPrefix(clean);
        // An unchanged result means no marker was found, and returning the raw message would still
        // contain the victim's name.
        if (!stripped.equals(clean) && !stripped.isBlank()) return stripped;

        return "Unbekannte Todesursache";
    }

    /**
     * Mirrors classify but yields finished phrases, with its own order: explosions still precede
     * "player". The passed category is the last resort, so a message-derived category such as
     * "Fallschaden" still produces a phrase when the source is empty.
     */
    private static String fallbackForSource(String damageSource, String category) {
        String normalizedSource = normalize(damageSource);
        if (containsAny(normalizedSource, "generic_kill", "generickill")) return "Durch /kill oder generischen Kill-Schaden gestorben";
        if (containsAny(normalizedSource, "fall", "stalagmite", "fly_into_wall", "flyintowall")) return "An Fallschaden gestorben";
        if (containsAny(normalizedSource, "lava")) return "In Lava gestorben";
        if (containsAny(normalizedSource, "in_fire", "infire", "on_fire", "onfire", "hot_floor", "hotfloor", "campfire")) return "Verbrannt";
        if (containsAny(normalizedSource, "drown")) return "Ertrunken";
        if (containsAny(normalizedSource, "starve")) return "Verhungert";
        if (containsAny(normalizedSource, "freeze")) return "Erfroren";
        if (containsAny(normalizedSource, "out_of_world", "outofworld", "outside_border", "outsideborder")) return "In die Leere gefallen";
        if (containsAny(normalizedSource, "explosion", "player_explosion", "playerexplosion", "bad_respawn_point", "badrespawnpoint")) return "Durch eine Explosion gestorben";
        if (containsAny(normalizedSource, "player")) return "Von einem Spieler getötet";
        if (containsAny(normalizedSource, "mob", "sting")) return "Von einem Mob getötet";
        if (containsAny(normalizedSource, "arrow", "trident", "thrown", "fireworks")) return "Durch ein Projektil getötet";
        if (containsAny(normalizedSource, "in_wall", "inwall")) return "Erstickt";
        // The null check guards humanizeType's switch, which would throw on a null category.
        if (category != null && !category.isBlank() && !"Unbekannt".equals(category) && !category.startsWith("Schadensquelle:")) return humanizeType(category);
        return "Unbekannte Todesursache";
    }

    /**
     * Both "Fallschaden" (from message keywords) and "Fallschaden / Kollision" (from source ids)
     * map to one phrase. Categories without a case, such as "Blitz" or "Magie / Effekt", are
     * returned unchanged.
     */
    private static String humanizeType(String category) {
        return switch (category) {
            case "Ertrinken" -> "Ertrunken";
            case "Fallschaden", "Fallschaden / Kollision" -> "An Fallschaden gestorben";
            case "Lava" -> "In Lava gestorben";
            case "Feuer" -> "Verbrannt";
            case "Explosion" -> "Durch eine Explosion gestorben";
            case "Spielerangriff" -> "Von einem Spieler getötet";
            case "Mobangriff" -> "Von einem Mob getötet";
            case "Fernkampf / Projektil" -> "Durch ein Projektil getötet";
            case "Verhungern" -> "Verhungert";
            case "Erfrieren" -> "Erfroren";
            case "Ersticken in einem Block" -> "Erstickt";
            case "Void / Weltgrenze" -> "In die Leere gefallen";
            default -> category;
        };
    }

    private static boolean isGenericMessage(String message) {
        if (message == null || message.isBlank() || "Unknown".equalsIgnoreCase(message)) return true;
        String lower = cleanText(message).toLowerCase(Locale.ROOT).trim();
        // Trailing punctuation and spaces are removed first, so "Steve died." still ends with
        // "died" and counts as generic.
        lower = lower.replaceAll("[\\p{Punct}\\s]+$", "").trim();
        // The \b requires each verb to start a word; "(?s)" lets ".*" span any remaining line
        // breaks.
        return lower.matches("(?s).*(?:\\bstarb|\\bgestorben|\\bdied|\\bdeath)$");
    }

    /**
     * Cuts the message at the earliest marker, dropping the victim's name. For example, "Steve
     * fiel in ein Loch" becomes "Fiel in ein Loch". Markers start with a space, so a marker at the
     * very start of the text is not found.
     */
    private static String stripVictimPrefix(String message) {
        String lower = message.toLowerCase(Locale.ROOT);
        String[] markers = {" starb", " died", " ertrank", " drowned", " verbrannte", " verhungerte", " erfror", " erstickte", " fiel", " wurde", " explodierte", " was "};
        int best = -1;
        for (String marker : markers) {
            int index = lower.indexOf(marker);
            if (index >= 0 && (best < 0 || index < best)) best = index;
        }
        if (best < 0) return message;
        String result = trimDeathPunctuation(message.substring(best).trim());
        // A remainder that starts with "starb" or "died" names no cause, so the unknown phrase is
        // returned instead of echoing it.
        if (result.toLowerCase(Locale.ROOT).startsWith("starb") || result.toLowerCase(Locale.ROOT).startsWith("died")) {
            return "Unbekannte Todesursache";
        }
        return capitalized(result);
    }

    private static String cleanText(String text) {
        if (text == null) return "";
        StringBuilder result = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A '§' followed by a color digit or a-f, or one of k–o, r or x, is a formatting code,
            // so both characters are skipped. A '§' in last position is kept.
            if (c == '§' && i + 1 < text.length()) {
                char code = Character.toLowerCase(text.charAt(i + 1));
                if ((code >= '0' && code <= '9') || (code >= 'a' && code <= 'f') || code == 'k' || code == 'l' || code == 'm' || code == 'n' || code == 'o' || code == 'r' || code == 'x') {
                    i++;
                    continue;
                }
            }
            int type = Character.getType(c);
            // Control characters include tab and newline, so these are dropped outright rather
            // than turned into spaces; "a\nb" becomes "ab".
            if (type == Character.FORMAT || type == Character.CONTROL) continue;
            result.append(c);
        }
        // Whitespace runs collapse to one space, so the space-bounded markers used elsewhere match
        // regardless of the original spacing.
        return result.toString().replaceAll("\\s+", " ").trim();
    }

    private static String trimDeathPunctuation(String text) {
        if (text == null) return "";
        String result = cleanText(text);
        // Strips leading separators and trailing sentence punctuation; "» Zombie!" becomes
        // "Zombie".
        result = result.replaceAll("^[|!>»:\\-\\s]+", "");
        result = result.replaceAll("[.!?\\s]+$", "");
        return result.trim();
    }

    private static int indexOfIgnoreCase(String text, String needle) {
        if (text == null || needle == null) return -1;
        return text.toLowerCase(Locale.ROOT).indexOf(needle.toLowerCase(Locale.ROOT));
    }

    /**
     * Only the first character is uppercased; the rest keeps its case, so attacker names stay as
     * written.
     */
    private static String capitalized(String text) {
        String value = text == null ? "" : text.trim();
        if (value.isEmpty()) return value;
        return Character.toUpperCase(value.charAt(0)) + value.substring(1);
    }

    private static String normalize(String value) {
        if (value == null) {
            return "";
        }
        return value.toLowerCase(Locale.ROOT).replace('-', '_').replace(' ', '_');
    }

    /**
     * value must not be null; every caller passes the result of normalize, cleanText or
     * toLowerCase, none of which returns null.
     */
    private static boolean containsAny(String value, String... needles) {
        for (String needle : needles) {
            if (value.contains(needle)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Underscores, hyphens and dots become spaces, and a lowercase-to-uppercase step inserts a
     * space. For example, "someCustom_source" becomes "some Custom source", then "Some Custom
     * source". Other characters, such as ':', are kept.
     */
    private static String prettySource(String value) {
        if (value == null || value.isBlank()) {
            return "Unbekannt";
        }

        StringBuilder result = new StringBuilder();
        char previous = 0;
        for (int index = 0; index < value.length(); index++) {
            char current = value.charAt(index);
            if (current == '_' || current == '-' || current == '.') {
                result.append(' ');
            } else {
                if (Character.isUpperCase(current) && index > 0 && Character.isLowerCase(previous)) {
                    result.append(' ');
                }
                result.append(current);
            }
            previous = current;
        }

        String text = result.toString().trim();
        if (text.isEmpty()) {
            return "Unbekannt";
        }

        // Only the first character is capitalized, so namespace-style ids keep their inner casing
        // after the first letter.
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }
}
