/*
 * Builds one particle's starting motion state from a kind code and a start point, drawing random
 * values from one clock-seeded generator that every particle shares. Kinds 0 to 2 get a random
 * launch angle in radians and a random speed, while kind 3 stays still. Every handled kind starts
 * at age 0 with an age step of 5 and is not dead. The constructor only sets starting values;
 * moving the particle and ageing it are left to code outside this class.
 */
package unnamed;

import java.util.Random;

public final class Particle
    implements Loadable
{
    /**
     * Static, so all particles draw from one sequence, seeded with the clock when the class loads.
     */
    public static Random random = new Random(System.currentTimeMillis());
    public double angle;
    public int speed;
    public int age;
    public int ageStep;
    public int tickCount;
    public int screenX;
    public int screenY;
    public int originX;
    public int originY;
    public boolean dead;
    public int kind;
    public int variant;
    public byte frame = 0;

    /**
     * A kind outside 0 to 3 matches no case, so every field except kind keeps its Java default,
     * such as angle 0.0 and speed 0.
     */
    public Particle(int kind, int startX, int startY, int direction)
    {
        this.kind = kind;

        int angleDeg;
        switch(kind)
        {
            case 0:
                angle = Math.toRadians(randomInRange(0, 360));
                speed = randomInRange(5, 10);
                randomInRange(15, 50);
                age = 0;
                ageStep = 5;
                dead = false;
                screenX = 0;
                screenY = 0;
                originX = startX;
                originY = startY;
                variant = randomInRange(0, 3);
                frame = 0;
                break;

            case 1:
                // Kind 1 fans out between 220 and 320 degrees and starts three units below the
                // given y.
                angle = Math.toRadians(randomInRange(220, 320));
                speed = randomInRange(2, 8);
                randomInRange(15, 50);
                age = 0;
                ageStep = 5;
                dead = false;
                screenX = 0;
                screenY = 0;
                originX = startX - Game.randomInRange(2, 0, 8);
                originY = startY + 3;
                variant = 0;
                frame = 0;
                break;

            case 2:
                angleDeg = 0;
                // Direction picks a 50-degree fan for kind 2; a direction outside 0 to 3 leaves
                // angleDeg at 0.
                switch(direction)
                {
                    case 0: angleDeg = randomInRange(220, 320); break;
                    case 1: angleDeg = randomInRange(65, 115); break;
                    case 2: angleDeg = randomInRange(110, 160); break;
                    case 3: angleDeg = randomInRange(20, 70); break;
                }
                angle = Math.toRadians(angleDeg);
                speed = randomInRange(2, 8);
                randomInRange(15, 50);
                age = 0;
                ageStep = 5;
                dead = false;
                screenX = 0;
                screenY = 0;
                originX = startX - Game.randomInRange(2, 0, 8);
                originY = startY + 3;
                variant = 0;
                frame = 0;
                break;

            case 3:
                angle = 0.0D;
                speed = 0;
                age = 0;
                ageStep = 5;
                dead = false;
                screenX = 0;
                screenY = 0;
                originX = startX;
                originY = startY;
                variant = randomInRange(0, 3);
                frame = 0;
                break;
        }
    }

    /**
     * Returns a value from min to max inclusive. The unsigned shift makes the random int
     * non-negative, so for min 0 and max 3 the remainder by 4 gives 0 to 3.
     */
    private static int randomInRange(int min, int max)
    {
        return (random.nextInt() >>> 1) % (max + 1 - min) + min;
    }
}
