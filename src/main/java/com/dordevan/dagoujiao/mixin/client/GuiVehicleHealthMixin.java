/*
 * Client mixin on the in-game HUD that raises the cap on how many hearts of a ridden vehicle's
 * health are drawn.
 */
package com.dordevan.dagoujiao.mixin.client;

import net.minecraft.client.gui.Gui;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(Gui.class)
public abstract class GuiVehicleHealthMixin {

    /**
     * 把原版 Gui.getVehicleMaxHearts 中写死的坐骑心数上限 30 替换为 60。
     */
    @ModifyConstant(
            method = "getVehicleMaxHearts",
            constant = @Constant(intValue = 30)
    )
    private int dagoujiao$increaseVehicleHeartCap(int original) {
        // The original value is ignored. Every int literal 30 matched inside getVehicleMaxHearts
        // becomes 60.
        return 60;
    }
}
