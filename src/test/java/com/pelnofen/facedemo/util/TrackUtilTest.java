/*
 * Checks TrackUtil in two ways. Two faces count as the same by faceId alone, whatever their
 * widths. keepMaxFace cuts a list down to its widest face, keeping the earlier one on a tie, and
 * accepts null or an empty list.
 */
package com.pelnofen.facedemo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cn.com.pelnofen.faceservice.export.bean.FaceDetails;

import com.pelnofen.facedemo.model.FacePreviewInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TrackUtilTest {

    /**
     * Only faceId and width are set, the two fields these checks vary.
     */
    private static FaceDetails face(int faceId, int width) {
        FaceDetails face = new FaceDetails();
        face.faceId = faceId;
        face.width = width;
        return face;
    }

    @Test
    public void sameFaceByIdAndKeepsFirstWidestFace() {
        FacePreviewInfo tracked = new FacePreviewInfo(face(3, 40), 3);
        assertTrue(TrackUtil.isSameFace(tracked.getFaceDetails(), face(3, 90)));
        assertFalse(TrackUtil.isSameFace(tracked.getFaceDetails(), face(4, 40)));

        FaceDetails widest = face(2, 30);
        // The widths are 10, 30, 30 and 20, so faces 2 and 3 tie at 30. assertSame checks that
        // face 2, the first of the two, is the one left.
        List<FaceDetails> faces = new ArrayList<>(Arrays.asList(face(1, 10), widest, face(3, 30), face(4, 20)));
        TrackUtil.keepMaxFace(faces);
        assertEquals(1, faces.size());
        assertSame(widest, faces.get(0));
        // Neither null nor an empty list may throw here, and the empty list stays empty.
        TrackUtil.keepMaxFace(null);
        List<FaceDetails> empty = new ArrayList<>();
        TrackUtil.keepMaxFace(empty);
        assertTrue(empty.isEmpty());
    }
}
