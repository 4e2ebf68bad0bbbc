// Stand-in for Minecraft's scoreboard: objectives, their entries, display slots and teams.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class class_269 {
    private final Map<String, class_266> objectives = new LinkedHashMap<>();
    private final Map<class_8646, class_266> displayed = new EnumMap<>(class_8646.class);
    private final Map<class_266, List<class_9011>> entries = new HashMap<>();
    private final Map<String, class_268> teams = new HashMap<>();

    /**
     * Overwrites an objective of the same name, where Minecraft's addObjective throws.
     */
    public class_266 addObjective(String name, String displayName, class_8646 slot) {
        class_266 objective = new class_266(class_2561.method_30163(displayName));
        objectives.put(name, objective);
        if (slot != null) {
            displayed.put(slot, objective);
        }
        return objective;
    }

    public void addEntry(class_266 objective, class_9011 entry) {
        entries.computeIfAbsent(objective, key -> new ArrayList<>()).add(entry);
    }

    public void addTeam(String holder, class_268 team) {
        teams.put(holder, team);
    }

    public class_266 method_1189(class_8646 slot) {
        return displayed.get(slot);
    }

    public Collection<class_266> method_1151() {
        return objectives.values();
    }

    public Map<String, class_266> method_75282() {
        return objectives;
    }

    public Collection<class_9011> method_1184(class_266 objective) {
        return entries.getOrDefault(objective, List.of());
    }

    public class_268 method_1164(String holder) {
        return teams.get(holder);
    }
}
