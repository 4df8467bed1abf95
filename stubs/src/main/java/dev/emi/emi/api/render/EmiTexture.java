// Stand-in for EMI's EmiTexture: the named textures the mod draws.
package dev.emi.emi.api.render;

public record EmiTexture(String name) {
    public static final EmiTexture PLUS = new EmiTexture("plus");
    public static final EmiTexture EMPTY_ARROW = new EmiTexture("empty_arrow");
    public static final EmiTexture SHAPELESS = new EmiTexture("shapeless");
}
