/*
 * Static helpers for the game. They give fixed-point trigonometry from a 91-entry sine table
 * scaled by 1024, integer distance and angle, random numbers, bitmap cropping, scaling and
 * decoding, and byte or text storage in the activity's private files. The static initializer fills
 * only sinTable, and cosTable and tanTable are built by the constructor, so one instance must
 * exist before cos or getAngle runs. openStore names the record that loadStore then reads into
 * storeData.
 */
package rendaza;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;

public final class GameUtil
{
    /**
     * Set to 2 by the static initializer, which turns debugLog printing on.
     */
    private static int debugLevel;
    /**
     * Shared by nextRandom, randomPick and randomBelow.
     */
    public static Random random;
    private static short[] sinTable;
    /**
     * cosTable and tanTable stay null until the constructor runs, so cos and getAngle fail before
     * that.
     */
    private static short[] cosTable;
    /**
     * Tangent of 0..90 degrees scaled by 1024, with Integer.MAX_VALUE at 90 degrees where the
     * cosine is 0.
     */
    private static int[] tanTable;
    
    // Builds the cosine and tangent tables from the sine table (fixed point, scaled by 1024).
    public GameUtil() {
        cosTable = new short[91];
        tanTable = new int[91];
        for (int i = 0; i <= 90; ++i) {
            // cos(i) = sin(90 - i), so for example cosTable[0] = sinTable[90] = 1024.
            cosTable[i] = GameUtil.sinTable[90 - i];
            if (cosTable[i] == 0) {
                // Only i = 90 reaches this, because sinTable[0] is its only zero; the MAX_VALUE
                // entry also bounds getAngle's search.
                tanTable[i] = Integer.MAX_VALUE;
            }
            else {
                // Shifting the sine left by 10 keeps the quotient scaled by 1024; at i = 45 this
                // gives (724 << 10) / 724 = 1024.
                tanTable[i] = (GameUtil.sinTable[i] << 10) / cosTable[i];
            }
        }
    }
    
    /**
     * nextInt() can be negative, so the result lies between -bound and bound, both excluded; a
     * bound of 0 throws ArithmeticException.
     */
    public static int nextRandom(final int bound) {
        return GameUtil.random.nextInt() % bound;
    }
    
    /**
     * Finds the first-quadrant angle as the smallest table angle whose tangent reaches |dy/dx|
     * scaled by 1024, then mirrors it by the signs of dx and dy. For dx = -4, dy = 4: abs = 1024,
     * the search stops at 45 and the result is 180 - 45 = 135.
     */
    public static final int getAngle(final int dx, final int dy) {
        int angle;
        if (dx != 0) {
            final int abs = Math.abs((dy << 10) / dx);
            // The search ends at 90 at the latest, because tanTable[90] is Integer.MAX_VALUE.
            for (angle = 0; angle <= 90 && tanTable[angle] < abs; ++angle) {}
            if (dy >= 0 && dx < 0) {
                angle = 180 - angle;
            }
            if (dy < 0 && dx < 0) {
                angle += 180;
            }
            if (dy < 0 && dx >= 0) {
                angle = 360 - angle;
            }
        }
        else {
            // dx = 0 gives 90 for dy > 0 and 270 otherwise, including dy = 0.
            angle = ((dy > 0) ? 90 : 270);
        }
        return angle;
    }
    
    // Integer square root of the squared distance by Newton's iteration.
    public static int distance(final int x1, final int y1, final int x2, final int y2) {
        final int squared = (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
        if (squared > 0) {
            // Starts at half the squared distance and stops once two estimates differ by at most
            // 1, so the result can be off by one. From (0,0) to (3,4): 25 gives 13, then 6, then
            // 5, and 5 is returned.
            int estimate = (squared + 1) / 2;
            do {
                final int next = estimate / 2 + squared / (2 * estimate);
                if (Math.abs(estimate - next) <= 1) {
                    return next;
                }
                estimate = next;
            } while (true);
        }
        return 0;
    }
    
    public static Bitmap cropBitmap(final int x, final int y, final int width, final int height, final Bitmap bitmap) {
        return Bitmap.createBitmap(bitmap, x, y, width, height);
    }
    
    /**
     * Keeps the aspect ratio by applying the larger factor to both axes, so the result covers
     * outWidth x outHeight and may exceed one of them. 100x50 to 50x50 has factors 0.5 and 1.0,
     * both become 1.0, and the result stays 100x50. A null source gives null.
     */
    public static Bitmap scaleBitmap(final Bitmap source, final int outWidth, final int outHeight) {
        Bitmap bitmap = null;
        if (source != null) {
            final int width = source.getWidth();
            final int height = source.getHeight();
            float scaleX = (float)outWidth / width;
            float scaleY = (float)outHeight / height;
            // Use the larger factor for both axes.
            if (scaleX < scaleY) {
                scaleX = scaleY;
            }
            else {
                scaleY = scaleX;
            }
            final Matrix matrix = new Matrix();
            matrix.postScale(scaleX, scaleY);
            bitmap = Bitmap.createBitmap(source, 0, 0, width, height, matrix, false);
        }
        return bitmap;
    }
    
    /**
     * Opens the path in the app's assets through GameMidlet.instance. On IOException it logs the
     * path and returns null; null also comes back when BitmapFactory cannot decode the data.
     */
    public static Bitmap loadAssetBitmap(final String path) {
        final AssetManager assets = GameMidlet.instance.getAssets();
        Bitmap bitmap = null;
        try (final InputStream in = assets.open(path)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        catch (IOException ex) {
            ItemDef.log("ERROR LOAD IMAGE ASSET: " + path);
        }
        return bitmap;
    }
    
    public static Bitmap decodeBitmap(final byte[] imageBuffer) {
        return BitmapFactory.decodeByteArray(imageBuffer, 0, imageBuffer.length);
    }
    
    /**
     * Concatenates the two buffers, so an image split across them decodes as one.
     */
    public static Bitmap joinAndDecodeBitmap(final byte[] src, final byte[] src2) {
        final byte[] dst = new byte[src.length + src2.length];
        System.arraycopy(src, 0, dst, 0, src.length);
        System.arraycopy(src2, 0, dst, src.length, src2.length);
        return BitmapFactory.decodeByteArray(dst, 0, dst.length);
    }
    
    /**
     * Sums the label hash codes of every ScrollableMenu item into GameController.hash. The sum
     * wraps on int overflow and does not depend on item order.
     */
    public static void updateHash() {
        GameController.hash = 0;
        for (int i = 0; i < ScrollableMenu.getInstance().items.size(); ++i) {
            GameController.hash += ((MenuItem)ScrollableMenu.getInstance().items.elementAt(i)).label.hashCode();
        }
    }
    
    /**
     * Encodes with the platform default charset; any exception, including one from a null text, is
     * swallowed.
     */
    public static void saveText(final String name, final String text, final Activity activity) {
        try {
            saveBytes(name, text.getBytes(), activity);
        }
        catch (Exception ex) {}
    }
    
    /**
     * Mode 0 is MODE_PRIVATE, which replaces the file's earlier content. Failures are swallowed,
     * so callers cannot tell whether anything was written.
     */
    public static final void saveBytes(final String name, final byte[] buffer, final Activity activity) {
        try {
            final FileOutputStream openFileOutput = activity.openFileOutput(name, 0);
            openFileOutput.write(buffer);
            if (openFileOutput != null) {
                openFileOutput.close();
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Returns null when the file is missing or any read fails, and an empty array for an existing
     * empty file.
     */
    public static final byte[] loadBytes(final String name, final Activity activity) {
        byte[] array = null;
        try {
            final FileInputStream openFileInput = activity.openFileInput(name);
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Copies in 1024-byte chunks until read returns -1.
            final byte[] buffer = new byte[1024];
            while (true) {
                final int read = openFileInput.read(buffer);
                if (read == -1) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, read);
            }
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            if (openFileInput != null) {
                openFileInput.close();
                array = byteArray;
            }
            else {
                array = byteArray;
            }
        }
        catch (Exception ex) {}
        return array;
    }
    
    /**
     * Expects degrees in 0..360 (see normalizeAngle) and folds each quadrant onto the table, so
     * sin(210) = -sinTable[30] = -512. Angles outside that range index past the table and throw.
     */
    public static final int sin(final int angle) {
        int value;
        if (angle >= 0 && angle < 90) {
            value = sinTable[angle];
        }
        else if (angle >= 90 && angle < 180) {
            value = sinTable[180 - angle];
        }
        else if (angle >= 180 && angle < 270) {
            value = -sinTable[angle - 180];
        }
        else {
            value = -sinTable[360 - angle];
        }
        return value;
    }
    
    /**
     * Returns either argument with equal chance.
     */
    public static int randomPick(final int first, final int second) {
        return (GameUtil.random.nextInt(2) == 0) ? first : second;
    }
    
    /**
     * The record opened by openStore, and its bytes as loadStore last read them (null when
     * nothing is stored).
     */
    public static String storeName;
    public static byte[] storeData;

    /**
     * Must precede loadStore, which reads the file named here.
     */
    public static void openStore(final String name) {
        storeName = name;
    }

    public static void loadStore() {
        storeData = loadBytes(storeName, CanvasAvatar.activity);
    }

    /**
     * Removes a record that saveBytes stored; a missing record is ignored.
     */
    public static void deleteRecord(final String name) {
        CanvasAvatar.activity.deleteFile(name);
    }

    /**
     * Reads back what saveBytes stored under name. Null when nothing is stored.
     */
    public static DataInputStream openStream(final String name) {
        final byte[] bytes = loadBytes(name, CanvasAvatar.activity);
        if (bytes == null) {
            return null;
        }
        return new DataInputStream(new ByteArrayInputStream(bytes));
    }

    /**
     * Decodes with the platform default charset; null when the file cannot be read.
     */
    public static String loadText(final String name, final Activity activity) {
        final byte[] bytes = loadBytes(name, activity);
        if (bytes == null) {
            return null;
        }
        try {
            return new String(bytes);
        }
        catch (Exception ex) {
            return new String(bytes);
        }
    }
    
    public static void debugLog(final String message) {
        if (2 == GameUtil.debugLevel) {
            System.out.println(message);
        }
    }
    
    /**
     * Folds quadrants as sin does but on cosTable, so cos(120) = -cosTable[60] = -sinTable[30] =
     * -512.
     */
    public static final int cos(final int angle) {
        int value;
        if (angle >= 0 && angle < 90) {
            value = cosTable[angle];
        }
        else if (angle >= 90 && angle < 180) {
            value = -cosTable[180 - angle];
        }
        else if (angle >= 180 && angle < 270) {
            value = -cosTable[angle - 180];
        }
        else {
            value = cosTable[360 - angle];
        }
        return value;
    }
    
    /**
     * Adds or subtracts 360 once, so only inputs from -360 to 719 end in 0..359; for example 400
     * gives 40 and -30 gives 330.
     */
    public static final int normalizeAngle(final int angle) {
        int result = angle;
        if (result >= 360) {
            result -= 360;
        }
        if (result < 0) {
            result += 360;
        }
        return result;
    }
    
    /**
     * Returns 0 up to bound - 1; a bound of zero or below makes nextInt throw.
     */
    public static int randomBelow(final int bound) {
        return GameUtil.random.nextInt(bound);
    }
    
    /**
     * Integer.MIN_VALUE stays negative, because its negation overflows back to itself.
     */
    public static int abs(final int value) {
        return (value < 0) ? (-value) : value;
    }
    
    static {
        GameUtil.random = new Random();
        // Sine of 0..90 degrees in fixed point, scaled by 1024.
        GameUtil.sinTable = new short[] { 0, 18, 36, 54, 71, 89, 107, 125, 143, 160, 178, 195, 213, 230, 248, 265, 282, 299, 316, 333, 350, 367, 384, 400, 416, 433, 449, 465, 481, 496, 512, 527, 543, 558, 573, 587, 602, 616, 630, 644, 658, 672, 685, 698, 711, 724, 737, 749, 761, 773, 784, 796, 807, 818, 828, 839, 849, 859, 868, 878, 887, 896, 904, 912, 920, 928, 935, 943, 949, 956, 962, 968, 974, 979, 984, 989, 994, 998, 1002, 1005, 1008, 1011, 1014, 1016, 1018, 1020, 1022, 1023, 1023, 1024, 1024 };
        GameUtil.debugLevel = 2;
    }
}
