/*
 * Titled list of choices, each a value to send back and a label to show; the list reference is
 * stored as given, not copied.
 */
package kd.ai.cbp.model;

import java.util.List;

/**
 * 选择项
 */
public class SelectsModel {

    public final String title;
    public final List<SelectItem> items;

    public SelectsModel(String title, List<SelectItem> items) {
        this.title = title;
        this.items = items;
    }

    public static class SelectItem {

        public final String value;
        public final String label;

        public SelectItem(String value, String label) {
            this.value = value;
            this.label = label;
        }
    }
}
