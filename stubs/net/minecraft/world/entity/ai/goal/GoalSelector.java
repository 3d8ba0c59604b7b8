// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

/**
 * Runs the goals by priority: a running goal that can't continue stops; a goal that can be used
 * starts when no running goal of a higher or equal priority holds one of its flags.
 */
public class GoalSelector {
    private final List<WrappedGoal> goals = new ArrayList<>();

    public void addGoal(int priority, Goal goal) {
        goals.add(new WrappedGoal(priority, goal));
        goals.sort(Comparator.comparingInt(WrappedGoal::priority));
    }

    /**
     * Has no disabled control flags and ignores requiresUpdateEveryTick, unlike Minecraft, whose
     * selector can bar goals by flag and has a separate pass that ticks only goals needing
     * every-tick updates.
     */
    public void tick() {
        for (WrappedGoal wrapped : goals) {
            if (wrapped.running && !wrapped.goal.canContinueToUse()) {
                wrapped.running = false;
                wrapped.goal.stop();
            }
        }
        for (WrappedGoal wrapped : goals) {
            if (!wrapped.running && isFree(wrapped) && wrapped.goal.canUse()) {
                interruptLowerPriority(wrapped);
                wrapped.running = true;
                wrapped.goal.start();
            }
        }
        for (WrappedGoal wrapped : goals) {
            if (wrapped.running) {
                wrapped.goal.tick();
            }
        }
    }

    public List<Goal> getRunningGoals() {
        return goals.stream().filter(wrapped -> wrapped.running).map(wrapped -> wrapped.goal).toList();
    }

    private boolean isFree(WrappedGoal candidate) {
        for (WrappedGoal other : goals) {
            if (other.running && other != candidate && sharesFlag(other, candidate)
                    && (other.priority <= candidate.priority || !other.goal.isInterruptable())) {
                return false;
            }
        }
        return true;
    }

    private void interruptLowerPriority(WrappedGoal winner) {
        for (WrappedGoal other : goals) {
            if (other.running && other != winner && sharesFlag(other, winner)) {
                other.running = false;
                other.goal.stop();
            }
        }
    }

    private static boolean sharesFlag(WrappedGoal first, WrappedGoal second) {
        EnumSet<Goal.Flag> shared = EnumSet.copyOf(first.goal.getFlags());
        shared.retainAll(second.goal.getFlags());
        return !shared.isEmpty();
    }

    private static final class WrappedGoal {
        private final int priority;
        private final Goal goal;
        private boolean running;

        private WrappedGoal(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }

        private int priority() {
            return priority;
        }
    }
}
