package cn.com.pelnofen.iccard;

import android.content.Context;

import cn.com.pelnofen.dev.Terminal;
import cn.com.pelnofen.util.Result;

/**
 * <p>An intelligent card reader.</p>
 */
public class ICCardReader {

    /**
     * Status code for success.
     */
    public static final int RESULT_OK = 0;

    /**
     * Error code representing fail.
     */
    public static final int RESULT_FAIL = -1000;

    /**
     * Error code representing wrong connection.
     */
    public static final int WRONG_CONNECTION = -1001;

    /**
     * Error code representing device busy.
     */
    public static final int DEVICE_BUSY = -1002;

    /**
     * Error code representing device not open.
     */
    public static final int DEVICE_NOT_OPEN = -1003;

    /**
     * Error code representing timeout.
     */
    public static final int TIMEOUT = -1004;

    /**
     * Error code representing no permission to access device.
     */
    public static final int NO_PERMISSION = -1005;

    /**
     * Error code representing wrong parameter used.
     */
    public static final int WRONG_PARAMETER = -1006;

    /**
     * Error code representing failure to decode target.
     */
    public static final int DECODE_ERROR = -1007;

    /**
     * Error code representing failure to initialize recognizer.
     */
    public static final int INIT_FAIL = -1008;

    /**
     * Error code representing unknown error.
     */
    public static final int UNKNOWN_ERROR = -1009;

    /**
     * Error code representing this operation is not support under current context.
     */
    public static final int NOT_SUPPORT = -1010;

    /**
     * Error code representing there is not enough memory for current operation.
     */
    public static final int NOT_ENOUGH_MEMORY = -1011;

    /**
     * Error code representing device not found.
     */
    public static final int DEVICE_NOT_FOUND = -1012;

    /**
     * Error code representing device has not been closed before calling open method, or you have opened same device in other instance.
     */
    public static final int DEVICE_REOPEN = -1013;

    /**
     * Sector indices run 0 to 39: 32 sectors of 4 blocks, then 8 sectors of 16 blocks.
     */
    private static final int MAX_SECTOR_COUNT = 40;
    /**
     * Total blocks are 32 × 4 + 8 × 16 = 128 + 128 = 256, so valid block indices are 0 to 255.
     */
    private static final int MAX_BLOCK_COUNT = 256;

    /**
     * <p>Size of every block in an MIFARE 1K card is 16 bytes. It means that you should make your inputs or outputs a multiple of this value
     * when you call any reading or writing method.</p>
     *
     * <p>You can use method {@link #readBlock(int)} to read just one block, or use {@link #readSector(int)} to read all blocks in a sector.</p>
     */
    public static final int BLOCK_SIZE = 16;

    /**
     * No card found error.
     *
     * @see #activate()
     * @see #readBlock(int)
     * @see #readSector(int)
     */
    public static final int NO_CARD = -3000;

    /**
     * Card cannot be activated error.
     *
     * @see #activate()
     * @see #authenticateSectorWithKeyA(int, byte[])
     * @see #authenticateSectorWithKeyB(int, byte[])
     */
    public static final int CARD_NOT_ACTIVATE = -3004;

    /**
     * Card validation failed error.
     *
     * @see #authenticateSectorWithKeyA(int, byte[])
     * @see #authenticateSectorWithKeyB(int, byte[])
     */
    public static final int CARD_VALIDATE_FAIL = -3003;

    /**
     * Invalid card error.
     *
     * @see #readBlock(int)
     * @see #readSector(int)
     * @see #writeBlock(int, byte[])
     * @see #writeSector(int, byte[])
     */
    public static final int INVALID_CARD = -3001;

    /**
     * The default key A/B.
     *
     * @see #authenticateSectorWithKeyA(int, byte[])
     * @see #authenticateSectorWithKeyB(int, byte[])
     */
    public static final byte[] KEY_DEFAULT = new byte[] { (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff };

    /**
     * The key A/B for MIFARE Application Directory (MAD).
     *
     * @see #authenticateSectorWithKeyA(int, byte[])
     * @see #authenticateSectorWithKeyB(int, byte[])
     */
    public static final byte[] KEY_MIFARE_APPLICATION_DIRECTORY = new byte[] { (byte) 0xa0, (byte) 0xa1, (byte) 0xa2, (byte) 0xa3, (byte) 0xa4,
            (byte) 0xa5 };

    /**
     * The key A/B for NFC Forum.
     *
     * @see #authenticateSectorWithKeyA(int, byte[])
     * @see #authenticateSectorWithKeyB(int, byte[])
     */
    public static final byte[] KEY_NFC_FORUM = new byte[] { (byte) 0xd3, (byte) 0xf7, (byte) 0xd3, (byte) 0xf7, (byte) 0xd3, (byte) 0xf7 };

    /**
     * Passed as `which` to the native authentication call. The values match the MIFARE Classic
     * authentication command codes for key A (0x60) and key B (0x61).
     */
    private static final int KEY_A = 0x60;
    private static final int KEY_B = 0x61;

    static {
        // Runs once, when the class is initialized. xml2, usb-1.0 and the device library load
        // before the card library. If any library cannot be found, UnsatisfiedLinkError is thrown
        // and the class fails to initialize.
        System.loadLibrary("xml2");
        System.loadLibrary("usb-1.0");
        System.loadLibrary("AraBMApiDev");
        System.loadLibrary("AraBMApiIccard");
    }

    /**
     * Shared instance. It is created on the first getInstance call and is never reset in this
     * class.
     */
    protected static ICCardReader reader = null;

    /**
     * Runs only when the instance is first built, so only the context from the first getInstance
     * call reaches Terminal.initialize.
     */
    protected ICCardReader(Context context) {
        Terminal.initialize(context);
    }

    /**
     * Gets an instance of ICCardReader. You can use this method to get an instance if you don't care about resource sharing.
     *
     * @return An instance of ICCardReader.
     * @deprecated {@link Context} instance should be passed by calling method {@link ICCardReader#getInstance(Context)}.
     * @see ICCardReader#getInstance(Context)
     */
    @Deprecated
    public static ICCardReader getInstance() {
        // If no instance exists yet, this passes a null context through to Terminal.initialize.
        return getInstance(null);
    }

    /**
     * Gets a shared instance of ICCardReader. If you want to share a resource with other Arateck card reading module like CodeScanner
     * or ICCardReader, you should use this method to get an instance. You can just use method {@link #getInstance()} if you don't care about the
     * resource sharing.
     *
     * @param context A {@link Context} instance.
     * @return An instance of ICCardReader.
     * @see ICCardReader#getInstance()
     */
    public static ICCardReader getInstance(Context context) {
        // Once the instance exists, the context given here is ignored.
        if(reader != null) {
            return reader;
        }

        reader = new ICCardReader(context);

        return reader;
    }

    /**
     * Opens the device. You should open the device before performing any other actions.
     *
     * @return {@link #RESULT_OK} if success.
     * @see #close()
     */
    public native int open();

    /**
     * Closes the device. You must do close device if you have opened it before ending your application.
     *
     * @return {@link #RESULT_OK} if success.
     * @see #open()
     */
    public native int close();

    /**
     * Powers off the card reader.
     *
     * @return {@link #RESULT_OK} if success.
     * @see #powerOn()
     */
    public native int powerOff();

    /**
     * Powers on the card reader.
     *
     * @return {@link #RESULT_OK} if success.
     * @see #powerOff()
     */
    public native int powerOn();

    /**
     * Activates the detected card. You should do this before you start a card reading or writing actions.
     *
     * @return A {@link Result} containing one of the following error code.
     * <ul>
     * <li>{@link #RESULT_OK}</li>
     * <li>{@link #RESULT_FAIL}</li>
     * <li>{@link #WRONG_CONNECTION}</li>
     * <li>{@link #DEVICE_NOT_OPEN}</li>
     * <li>{@link #CARD_NOT_ACTIVATE}</li>
     * </ul>
     * @see #open()
     * @see #powerOn()
     * @see #NO_CARD
     * @see #CARD_NOT_ACTIVATE
     * @see #TIMEOUT
     */
    public native Result activate();

    /**
     * `which` is KEY_A or KEY_B. The two public wrappers are the only callers in this class.
     */
    private native int authenticateSectorWithKey(int which, int sector, byte[] key);

    /**
     * Authorizes the given sector with key A. To perform reading or writing operation on a sector, you should call this method to authorize the
     * sector first. You can also use {@link #readBlock(int)} or {@link #writeBlock(int, byte[])} directly if the target block is in the same sector
     * of the authorized one.
     *
     * @param sector A zero-based sector index, 0-39. There are 32 small sectors start from 0 to 31, and 8 large sectors start from 32 to 39.
     * {@link #sectorToBlock(int)} can be used to convert sector index to start block index.
     * @param key  A key for authorization, must be a 6-bytes array.
     * @return {@link #RESULT_OK} if success.
     * @see #authenticateSectorWithKeyB(int, byte[])
     * @see #readBlock(int)
     * @see #readSector(int)
     * @see #writeBlock(int, byte[])
     * @see #writeSector(int, byte[])
     * @see #TIMEOUT
     */
    public int authenticateSectorWithKeyA(int sector, byte[] key) {
        return authenticateSectorWithKey(KEY_A, sector, key);
    }

    /**
     * Authorizes the given sector with key B. To perform reading or writing operation on a sector, you should call this
     * method to authorize the sector first. You can use {@link #readBlock(int)} or {@link #writeBlock(int, byte[])}
     * directly if the target block is in the same sector of the authorized one.
     *
     * @param sector A zero-based sector index, 0-39. There are 32 small sectors start from 0 to 31, and 8 large sectors
     * start from 32 to 39. {@link #sectorToBlock(int)} can be used to convert sector index to start block index.
     * @param key  A key for authorization, must be a 6-bytes array.
     * @return {@link #RESULT_OK} if success.
     * @see #authenticateSectorWithKeyA(int, byte[])
     * @see #readBlock(int)
     * @see #readSector(int)
     * @see #writeBlock(int, byte[])
     * @see #writeSector(int, byte[])
     * @see #TIMEOUT
     */
    public int authenticateSectorWithKeyB(int sector, byte[] key) {
        return authenticateSectorWithKey(KEY_B, sector, key);
    }

    /**
     * The native side receives the block count so it knows how many 16-byte blocks to return: 4
     * for sectors 0-31 and 16 for sectors 32-39.
     */
    private native Result readSector(int sector, int blockCount);

    /**
     * Reads a sector data from the device. You should activate a card before calling this method, and the target sector should be authorized
     * by calling {@link #authenticateSectorWithKeyA(int, byte[])} or {@link #authenticateSectorWithKeyB(int, byte[])}.
     *
     * @param sector A zero-based sector index, 0-39. There are 32 small sectors start from 0 to 31, and 8 large sectors start from 32 to 39.
     * {@link #sectorToBlock(int)} can be used to convert sector index to start block index.
     * @return A {@link Result} containing one of the following error code.
     * <ul>
     * <li>{@link #RESULT_OK}</li>
     * <li>{@link #RESULT_FAIL}</li>
     * <li>{@link #WRONG_CONNECTION}</li>
     * <li>{@link #DEVICE_NOT_OPEN}</li>
     * <li>{@link #NOT_SUPPORT}</li>
     * <li>{@link #NOT_ENOUGH_MEMORY}</li>
     * <li>{@link #INVALID_CARD}</li>
     * </ul>
     * If the result status code is {@link #RESULT_OK}, the read data is held in {@link Result#data}.
     * @see #activate()
     * @see #authenticateSectorWithKeyA(int, byte[])
     * @see #authenticateSectorWithKeyB(int, byte[])
     * @see #writeSector(int, byte[])
     */
    public Result readSector(int sector) {
        // getBlockCountInSector validates the sector first. An out-of-range index throws
        // IndexOutOfBoundsException before any native call is made.
        return readSector(sector, getBlockCountInSector(sector));
    }

    /**
     * Reads a block from the device. You should activate a card before calling this method, and the target block should be authorized by calling
     * {@link #authenticateSectorWithKeyA(int, byte[])} or {@link #authenticateSectorWithKeyB(int, byte[])}.
     *
     * @param block A zero-based block index. {@link #sectorToBlock(int)} can be used to convert sector index to start block index.
     * @return A {@link Result} containing one of the following error code.
     * <ul>
     * <li>{@link #RESULT_OK}</li>
     * <li>{@link #RESULT_FAIL}</li>
     * <li>{@link #WRONG_CONNECTION}</li>
     * <li>{@link #DEVICE_NOT_OPEN}</li>
     * <li>{@link #NOT_SUPPORT}</li>
     * <li>{@link #NOT_ENOUGH_MEMORY}</li>
     * <li>{@link #INVALID_CARD}</li>
     * </ul>
     * If the result status code is {@link #RESULT_OK}, the read data is held in {@link Result#data}.
     * @see #readSector(int)
     * @see #authenticateSectorWithKeyA(int, byte[])
     * @see #authenticateSectorWithKeyB(int, byte[])
     * @see #writeBlock(int, byte[])
     */
    public native Result readBlock(int block);

    /**
     * Writes a block to the device. You should activate a card before calling this method, and the target block should be authorized
     * by calling {@link #authenticateSectorWithKeyA(int, byte[])} or {@link #authenticateSectorWithKeyB(int, byte[])}.
     *
     * @param block A zero-based block index. {@link #sectorToBlock(int)} can be used to convert sector index to start block index.
     * @param data The buffer holding data to write.
     * @return A status code on completion, can be one of the following.
     * <ul>
     * <li>{@link #RESULT_OK}</li>
     * <li>{@link #RESULT_FAIL}</li>
     * <li>{@link #WRONG_CONNECTION}</li>
     * <li>{@link #DEVICE_NOT_OPEN}</li>
     * <li>{@link #NOT_SUPPORT}</li>
     * <li>{@link #NOT_ENOUGH_MEMORY}</li>
     * <li>{@link #INVALID_CARD}</li>
     * </ul>
     * @see #writeSector(int, byte[])
     * @see #authenticateSectorWithKeyA(int, byte[])
     * @see #authenticateSectorWithKeyB(int, byte[])
     * @see #readBlock(int)
     */
    public native int writeBlock(int block, byte[] data);

    /**
     * data is expected to hold blockCount × BLOCK_SIZE bytes: 64 for a small sector and 256 for a
     * large one.
     */
    private native int writeSector(int sector, int blockCount, byte[] data);

    /**
     * Writes all blocks of a sector to the device. The target sector should be authorized first.
     *
     * @param sector A zero-based sector index, 0-39.
     * @param data The buffer holding data to write.
     * @return A status code on completion.
     * @see #writeBlock(int, byte[])
     * @see #readSector(int)
     */
    public int writeSector(int sector, byte[] data) {
        // The sector is validated inside getBlockCountInSector, before the native write starts.
        return writeSector(sector,getBlockCountInSector(sector), data);
    }

    /**
     * Gets the number of blocks contained in the given sector.
     *
     * @param sector A zero-based sector index, 0-39.
     * @return Number of blocks.
     * @see #blockToSector(int)
     * @see #sectorToBlock(int)
     */
    public int getBlockCountInSector(int sector) {
        validateSector(sector);

        // Example: sector 31 has 4 blocks and sector 32 has 16.
        return (sector < 32) ? 4 : 16;
    }

    /**
     * Converts a block index to sector index.
     *
     * @param block A zero-based block index, 0-255.
     * @return The sector index which contains the given block.
     * @see #sectorToBlock(int)
     * @see #getBlockCountInSector(int)
     */
    public int blockToSector(int block) {
        validateBlock(block);

        // Blocks 0-127 belong to the 32 four-block sectors. From block 128 on, sectors are 16
        // blocks wide and numbered from 32. Examples: block 127 gives 31, block 144 gives (144 -
        // 128) / 16 + 32 = 33, and block 255 gives 39.
        return (block < 128) ? block / 4 : (block - 128) / 16 + 32;
    }

    /**
     * Converts a sector index to start block index of this sector.
     *
     * @param sector A zero-based sector index, 0-39.
     * @return Start block index of the given sector.
     * @see #blockToSector(int)
     * @see #getBlockCountInSector(int)
     */
    public int sectorToBlock(int sector) {
        validateSector(sector);

        // This is the inverse of blockToSector for start blocks. Example: sector 31 starts at 124
        // and sector 33 starts at 128 + 1 × 16 = 144.
        return (sector < 32) ? sector * 4 : 128 + (sector - 32) * 16;
    }

    private static void validateSector(int sector) {
        // The upper bound is exclusive: 39 is the last valid sector and 40 throws.
        if (sector < 0 || sector >= MAX_SECTOR_COUNT) throw new IndexOutOfBoundsException("sector out of bounds: " + sector);
    }

    private static void validateBlock(int block) {
        // Accepts 0 to 255; 256 throws.
        if (block < 0 || block >= MAX_BLOCK_COUNT) throw new IndexOutOfBoundsException("block out of bounds: " + block);
    }

    private static void validateValueOperand(int value) {
        // Zero is accepted; only negative values throw.
        if (value < 0) throw new IllegalArgumentException("value operand negative");
    }
}
