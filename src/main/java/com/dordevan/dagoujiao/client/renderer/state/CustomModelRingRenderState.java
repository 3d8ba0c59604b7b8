/*
 * Empty render state that adds no fields to EntityRenderState.
 */
package com.dordevan.dagoujiao.client.renderer.state;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

public class CustomModelRingRenderState extends EntityRenderState {
}
