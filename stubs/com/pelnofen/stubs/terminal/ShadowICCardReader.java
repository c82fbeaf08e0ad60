// Stands for libAraBMApiIccard, the terminal's contactless card reader, and the MIFARE Classic 1K card
// (16 sectors of 4 blocks of 16 bytes, the last block of each the sector trailer: key A, access bits,
// key B) that a test or run places on it with placeCard.
package com.pelnofen.stubs.terminal;

import static cn.com.pelnofen.iccard.ICCardReader.*;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;

import cn.com.pelnofen.iccard.ICCardReader;
import cn.com.pelnofen.util.Result;

@Implements(ICCardReader.class)
public class ShadowICCardReader {

    private static final int SECTORS = 16;
    private static final int KEY_B = 0x61;
    /** A new card's trailer: default keys A and B, transport access bits. */
    private static final byte[] TRAILER = {-1, -1, -1, -1, -1, -1, (byte) 0xff, 0x07, (byte) 0x80, 0x69, -1, -1, -1, -1, -1, -1};

    // The reader's state for one run of the app: a new application (each Robolectric test has one)
    // finds it closed, its field on and no card on it.
    private static Application sRun;
    private static boolean sOpen;
    private static boolean sFieldOn;
    private static byte[] sCard;
    private static boolean sActive;
    private static int sAuthSector;

    /**
     * Puts a new card with this 4-byte UID on the reader (null takes the card away): block 0 holds
     * the UID, its check byte, SAK and ATQA; every trailer the default keys.
     */
    public static void placeCard(byte[] uid) {
        startRun();
        sActive = false;
        sCard = null;
        if (uid == null) {
            return;
        }
        sCard = new byte[SECTORS * 4 * BLOCK_SIZE];
        System.arraycopy(uid, 0, sCard, 0, 4);
        sCard[4] = (byte) (uid[0] ^ uid[1] ^ uid[2] ^ uid[3]);
        sCard[5] = 0x08;
        sCard[6] = 0x04;
        for (int sector = 0; sector < SECTORS; sector++) {
            System.arraycopy(TRAILER, 0, sCard, (sector * 4 + 3) * BLOCK_SIZE, BLOCK_SIZE);
        }
    }

    @Implementation
    protected int open() {
        if (opened()) {
            return DEVICE_REOPEN;
        }
        sOpen = true;
        return RESULT_OK;
    }

    @Implementation
    protected int close() {
        if (!opened()) {
            return DEVICE_NOT_OPEN;
        }
        sOpen = false;
        sActive = false;
        return RESULT_OK;
    }

    @Implementation
    protected int powerOn() {
        return field(true);
    }

    /**
     * Turns the RF field off: the card loses power and must be activated again.
     */
    @Implementation
    protected int powerOff() {
        return field(false);
    }

    @Implementation
    protected Result activate() {
        if (!opened()) {
            return new Result(DEVICE_NOT_OPEN);
        }
        sActive = sFieldOn && sCard != null;
        sAuthSector = -1;
        return sActive ? new Result(RESULT_OK, Arrays.copyOf(sCard, 4)) : new Result(NO_CARD);
    }

    /**
     * A wrong key halts the card, as a real one does, until it is activated again.
     */
    @Implementation
    protected int authenticateSectorWithKey(int which, int sector, byte[] key) {
        int error = check(sector, false);
        if (error != RESULT_OK) {
            return error;
        }
        if (key == null || key.length != 6) {
            return WRONG_PARAMETER;
        }
        int at = (sector * 4 + 3) * BLOCK_SIZE + (which == KEY_B ? 10 : 0);
        if (!Arrays.equals(key, Arrays.copyOfRange(sCard, at, at + 6))) {
            sActive = false;
            return CARD_VALIDATE_FAIL;
        }
        sAuthSector = sector;
        return RESULT_OK;
    }

    @Implementation
    protected Result readBlock(int block) {
        return read(block / 4, block, 1);
    }

    @Implementation
    protected Result readSector(int sector, int blockCount) {
        return read(sector, sector * 4, blockCount);
    }

    @Implementation
    protected int writeBlock(int block, byte[] data) {
        return write(block / 4, block, 1, data);
    }

    @Implementation
    protected int writeSector(int sector, int blockCount, byte[] data) {
        return write(sector, sector * 4, blockCount, data);
    }

    /**
     * Key A never reads back: the card gives zeros in its place.
     */
    private static Result read(int sector, int block, int count) {
        int error = check(sector, true);
        if (error != RESULT_OK) {
            return new Result(error);
        }
        byte[] data = Arrays.copyOfRange(sCard, block * BLOCK_SIZE, (block + count) * BLOCK_SIZE);
        for (int i = 0; i < count; i++) {
            if ((block + i) % 4 == 3) {
                Arrays.fill(data, i * BLOCK_SIZE, i * BLOCK_SIZE + 6, (byte) 0);
            }
        }
        return new Result(RESULT_OK, data);
    }

    /**
     * Block 0 (UID and maker data) is read-only.
     */
    private static int write(int sector, int block, int count, byte[] data) {
        int error = check(sector, true);
        if (error != RESULT_OK) {
            return error;
        }
        if (data == null || data.length != count * BLOCK_SIZE) {
            return WRONG_PARAMETER;
        }
        // Apart from block 0, nothing here looks at the trailer's access bits: once its sector is
        // authenticated with either key, any block, trailers included, is written as given. A real
        // MIFARE Classic card allows each read or write only as those access bits permit.
        if (block == 0) {
            return RESULT_FAIL;
        }
        System.arraycopy(data, 0, sCard, block * BLOCK_SIZE, data.length);
        return RESULT_OK;
    }

    /**
     * The reader is open and an activated card lies on it; the sector exists on a 1K card (the
     * Java side allows 40) and, for reads and writes, is the one last authenticated.
     */
    private static int check(int sector, boolean authenticated) {
        if (!opened()) {
            return DEVICE_NOT_OPEN;
        }
        if (sCard == null || !sFieldOn) {
            return NO_CARD;
        }
        if (!sActive) {
            return CARD_NOT_ACTIVATE;
        }
        if (sector >= SECTORS) {
            return INVALID_CARD;
        }
        return authenticated && sector != sAuthSector ? CARD_VALIDATE_FAIL : RESULT_OK;
    }

    private static int field(boolean on) {
        if (!opened()) {
            return DEVICE_NOT_OPEN;
        }
        sFieldOn = on;
        sActive &= on;
        return RESULT_OK;
    }

    private static boolean opened() {
        startRun();
        return sOpen;
    }

    private static void startRun() {
        if (sRun != RuntimeEnvironment.getApplication()) {
            sRun = RuntimeEnvironment.getApplication();
            sOpen = false;
            sFieldOn = true;
            sCard = null;
            sActive = false;
        }
    }
}
