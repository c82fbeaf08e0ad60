/*
 * Exercises ICCardReader against ShadowICCardReader. The first test covers open, activate
 * returning the card UID, key A authentication of a sector, writing and reading a block, reading a
 * sector, and close. The second test covers the refusals for a closed device, a wrong key and
 * out-of-range indices.
 */
package cn.com.pelnofen.iccard;

import static cn.com.pelnofen.iccard.ICCardReader.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.pelnofen.stubs.terminal.ShadowICCardReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import cn.com.pelnofen.util.Result;

@RunWith(RobolectricTestRunner.class)
public class ICCardReaderTest {

    private static final byte[] UID = {0x12, 0x34, 0x56, 0x78};

    private final ICCardReader reader = ICCardReader.getInstance(RuntimeEnvironment.getApplication());

    @Test
    public void activatesAuthenticatesWritesAndReadsACard() {
        assertEquals(RESULT_OK, reader.open());
        // Before a card is placed, activate reports NO_CARD. Once one is placed, its Result
        // carries the UID bytes in data.
        assertEquals(NO_CARD, reader.activate().error);
        ShadowICCardReader.placeCard(UID);
        Result card = reader.activate();
        assertEquals(RESULT_OK, card.error);
        assertArrayEquals(UID, (byte[]) card.data);

        assertEquals(RESULT_OK, reader.authenticateSectorWithKeyA(2, KEY_DEFAULT));
        // sectorToBlock(2) gives the sector's first block, so +1 targets its second block.
        int block = reader.sectorToBlock(2) + 1;
        // The text is exactly 16 bytes and is written as one whole block.
        byte[] data = "employee 0042 in".getBytes();
        assertEquals(RESULT_OK, reader.writeBlock(block, data));
        assertArrayEquals(data, (byte[]) reader.readBlock(block).data);
        byte[] sector = (byte[]) reader.readSector(2).data;
        assertEquals(4 * BLOCK_SIZE, sector.length);
        // copyOfRange takes block 1 of the 4-block sector, which is the block written above.
        assertArrayEquals(data, Arrays.copyOfRange(sector, BLOCK_SIZE, 2 * BLOCK_SIZE));
        assertEquals(RESULT_OK, reader.close());
    }

    @Test
    public void refusesAWrongKeyOutOfRangeIndicesAndAClosedDevice() {
        // Without open, both activate and authenticate answer DEVICE_NOT_OPEN.
        assertEquals(DEVICE_NOT_OPEN, reader.activate().error);
        assertEquals(DEVICE_NOT_OPEN, reader.authenticateSectorWithKeyA(1, KEY_DEFAULT));

        reader.open();
        ShadowICCardReader.placeCard(UID);
        reader.activate();
        // KEY_NFC_FORUM used as key B is refused with CARD_VALIDATE_FAIL.
        assertEquals(CARD_VALIDATE_FAIL, reader.authenticateSectorWithKeyB(1, KEY_NFC_FORUM));
        // Sector 40, sector -1 and block 256 are out of range and throw IndexOutOfBoundsException
        // instead of returning an error code.
        assertThrows(IndexOutOfBoundsException.class, () -> reader.readSector(40));
        assertThrows(IndexOutOfBoundsException.class, () -> reader.writeSector(-1, new byte[4 * BLOCK_SIZE]));
        assertThrows(IndexOutOfBoundsException.class, () -> reader.blockToSector(256));
    }
}
