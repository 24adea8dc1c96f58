import java.util.Random;

/**
 * One opponent in Race mode. It rides the player's track, jumps at the same ramps and may do a
 * trick or a hoop in the air. The track's ramps and jump curve, shared with the player, live here.
 */
public final class BikePhysics {
    /**
     * One lap is LAP units of x; trackX is x modulo this, and the race ends once x reaches LAPS *
     * LAP.
     */
    static final int LAP = 4800;
    static final int LAPS = 4;
    static final int GROUND = 72;
    // A jump lasts AIR ticks.
    static final int AIR = 50;
    // The ramps launch at the ends of the three windows where the hoop keys are taken.
    private static final int[] RAMPS = {475, 2265, 4150};
    /**
     * One generator for all opponents, so their stunts differ from one another.
     */
    private static final Random STUNTS = new Random();

    // x counts the whole race, trackX the current lap.
    int x;
    int trackX;
    int y;
    // the y paint draws it at
    int height;
    // top speed in half pixels a tick, and tenths of a pixel gained each tick
    int speed;
    int acceleration;
    // place in the player's current lap
    int distance;
    // hoop sprite frame 1-35, or 0
    int animFrame;
    // trick 1-6 and its frames, or 0
    int jumpType;
    int ticks;
    // mud stage, 0-5 on the ground
    int mudStage;
    // tenths of a pixel a tick
    private int velocity;
    private int airTicks;

    void reset() {
        x = trackX = distance = animFrame = jumpType = ticks = mudStage = velocity = airTicks = 0;
        y = height = GROUND;
    }

    // Whether a bike moving from one lap position to the next passes a ramp.
    static boolean passesRamp(int from, int to) {
        for (int i = 0; i < RAMPS.length; ++i) {
            // A bike passes a ramp only on a move that steps over it inside one lap. A move that
            // wraps into a new lap has to < from, so a ramp near the start of the lap is not
            // jumped on that tick.
            if (from < RAMPS[i] && to >= RAMPS[i]) {
                return true;
            }
        }
        return false;
    }

    // The bike's y after t ticks of a jump: up and back to the ground.
    static int jumpY(int t) {
        // Height rises and falls as a parabola: y is 72 at t = 0 and t = 50, and at t = 25 it is
        // 72 - 25 * 25 / 8 = 72 - 78 = -6, the top of the jump.
        return GROUND - t * (AIR - t) / 8;
    }

    void tick(int playerLap) {
        // It stops at the flag after the last lap.
        velocity = x < LAPS * LAP ? Math.min(speed * 5, velocity + acceleration) : 0;
        int from = trackX;
        // The tenths left over after dividing by 10 are dropped every tick, so a velocity under 10
        // does not move the bike.
        x += velocity / 10;
        trackX = x % LAP;
        // A bike already in the air never starts another jump, even if it passes a second ramp.
        if (airTicks == 0 && passesRamp(from, trackX)) {
            airTicks = 1;
            // Each outcome is 1 in 8: 0-5 give tricks 1-6, 6 gives a hoop, and 7 gives a plain
            // jump.
            int stunt = STUNTS.nextInt(8);
            if (stunt < 6) {
                jumpType = stunt + 1;
            } else if (stunt == 6) {
                animFrame = 1;
            }
        }
        if (airTicks > 0) {
            y = jumpY(airTicks);
            if (jumpType != 0) {
                ++ticks;
            }
            if (animFrame != 0) {
                // A hoop runs frames 1 to 35 and then clears, well before the 50-tick jump ends.
                animFrame = animFrame < 35 ? animFrame + 1 : 0;
            }
            // airTicks runs from 1 to 50 in the air. The tick that would make it 51 lands the bike
            // and clears the stunt.
            if (++airTicks > AIR) {
                airTicks = 0;
                y = GROUND;
                jumpType = 0;
                ticks = 0;
                animFrame = 0;
            }
        }
        // On the ground and moving, the mud cycles through 0-5. In the air or when stopped it is
        // held at 6.
        mudStage = airTicks == 0 && velocity > 0 ? (mudStage + 1) % 6 : 6;
        place(playerLap);
    }

    // Where paint draws it: at its y, and at its place in the player's lap.
    void place(int playerLap) {
        height = y;
        // playerLap counts from 1. For example, with playerLap 2 and x 5000, distance is 5000 -
        // 4800 = 200.
        distance = x - (playerLap - 1) * LAP;
    }
}
