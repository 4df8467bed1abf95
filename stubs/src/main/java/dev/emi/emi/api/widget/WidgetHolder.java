// Stand-in for EMI's WidgetHolder: collects the widgets a recipe adds; textures are kept as such.
package dev.emi.emi.api.widget;

import dev.emi.emi.api.render.EmiTexture;
import dev.emi.emi.api.stack.EmiIngredient;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.Function;

public class WidgetHolder {
    public final List<Object> widgets = new ArrayList<>();

    /**
     * Unlike EMI, positions are ignored; widgets are only listed in order.
     */
    public void addTexture(EmiTexture texture, int x, int y) {
        widgets.add(texture);
    }

    public SlotWidget addSlot(EmiIngredient stack, int x, int y) {
        return add(new SlotWidget(stack));
    }

    public GeneratedSlotWidget addGeneratedSlot(Function<Random, EmiIngredient> generator, int seed, int x, int y) {
        return add(new GeneratedSlotWidget(generator, seed));
    }

    private <W> W add(W widget) {
        widgets.add(widget);
        return widget;
    }
}
