// Stand-in for EMI's GeneratedSlotWidget: a slot whose stack is generated from a seeded random.
package dev.emi.emi.api.widget;

import dev.emi.emi.api.stack.EmiIngredient;

import java.util.Random;
import java.util.function.Function;

public class GeneratedSlotWidget extends SlotWidget {
    private final Function<Random, EmiIngredient> generator;
    private final int seed;

    public GeneratedSlotWidget(Function<Random, EmiIngredient> generator, int seed) {
        super(null);
        this.generator = generator;
        this.seed = seed;
    }

    @Override
    public EmiIngredient getStack() {
        return generator.apply(new Random(seed));
    }
}
