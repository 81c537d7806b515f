/*
 * Unpacks a genre prefetch download delivered as a zip archive and files each entry into local
 * caches. Every file entry is read fully into memory and its path split as
 * genre/station/track.ext; aac or m4a entries become new cached tracks in prefetch storage, and
 * jpg entries are saved as cover art under the track's album art URL. The station track table must
 * already hold the track, or the entry is only logged. After the last entry the genre seen last is
 * marked prefetched, and an IOException leaves the callback unwrapped.
 */
package com.samsung.radio.service.cache;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.model.AudioQuality;
import com.samsung.radio.model.Track;
import com.samsung.radio.platform.net.HttpRequest;
import com.samsung.radio.platform.net.HttpResponseCallback;
import com.samsung.radio.provider.CoverArtProvider;
import com.samsung.radio.provider.database.GenreTable;
import com.samsung.radio.provider.database.StationTrackTable;
import com.samsung.radio.util.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidParameterException;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class GenrePrefetchCallback implements HttpResponseCallback {

    private final static String logTag = GenrePrefetchCallback.class.getSimpleName();

    public GenrePrefetchCallback() {

    }

    @Override
    public void handleHttpResponse(InputStream content, int statusCode,
            Map<String, List<String>> responseHeaders, HttpRequest request) {

        String genreId = null;
        try {
            ZipInputStream zin = new ZipInputStream(new BufferedInputStream(content));
            ZipEntry ze;

            try {
                // Resolves to StreamCache.getInstance through PrefetchFactory.
                PrefetchStorage buffer = PrefetchFactory.createBuffer(MusicRadioApp.getAppContext());
                while ((ze = zin.getNextEntry()) != null) {
                    if (!ze.isDirectory()) {
                        ByteArrayOutputStream os = new ByteArrayOutputStream();

                        int count = 0;
                        byte[] buf = new byte[1024];
                        // ZipInputStream.read returns -1 at the end of the current entry, not of
                        // the archive, so os holds exactly one entry's bytes.
                        while (-1 != (count = zin.read(buf))) {
                            os.write(buf, 0, count);
                        }

                        String path = ze.getName();
                        byte[] stream = os.toByteArray();
                        String[] chunks = path.split("/");
                        // Entries of any other depth, such as a file at the archive root, are
                        // skipped without a log.
                        if (chunks.length == 3) {
                            try {
                                genreId = chunks[0]; // 장르ID
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            String stationId = chunks[1]; // 스테이션ID
                            // The dot is escaped because split takes a regex; a name like
                            // "a.b.aac" gives three parts and is skipped.
                            chunks = chunks[2].split("\\.");
                            if (chunks.length == 2) {
                                String trackId = chunks[0]; // 트랙ID
                                String ext = chunks[1];

                                AudioQuality[] qualities = MusicRadioFeature.getInstance().getAudioQualities();
                                // The track is looked up at the first configured audio quality's
                                // bitrate, while the cache check below uses the bitrate on the
                                // returned track.
                                Track track = StationTrackTable.getInstance().getTrack(trackId, stationId, qualities[0].getBitrateKbps());
                                if (track != null) {
                                    if (ext.equalsIgnoreCase("aac") ||
                                        ext.equalsIgnoreCase("m4a")) {
                                        // Only tracks not yet cached are written, so receiving the
                                        // same archive twice stores each track once.
                                        if (buffer.findCachedTrack(stationId, trackId, track.getBitrate(), false) == null) {
                                            CachedTrack cache = CachedTrack.createDefault(track.getStationId(), track.getTrackId(), track.getBitrate(), false);
                                            cache.setRanges(0, 0, 0, 0);
                                            // Writes the whole buffer, offset 0 for os.size()
                                            // bytes, with cipher true and forPrimary false.
                                            buffer.writeTrackData(cache, os, 0, os.size(), true, false);
                                        } else {
                                            Logger.info(logTag, "handleHttpResponse", "already saved in inventory.");
                                        }
                                    } else if(ext.equalsIgnoreCase("jpg")) {
                                        String coverArtUrl = track.getAlbumArtUrl();
                                        if (coverArtUrl != null) {
                                            CoverArtProvider.CoverArtCache.getInstance(MusicRadioApp.getAppContext())
                                                    .saveCoverArtBytes(1001, coverArtUrl, stream);
                                        }
                                    }
                                } else {
                                    Logger.error(logTag, "handleHttpResponse", "queried track is null!!!");
                                }

                            }
                        }
                    }
                }

                // completed
                if (genreId != null) {
                    // set prefetched at genre_table
                    GenreTable.getInstance().setPrefetchedById(genreId, 1);
                    // genreId holds the first segment of the last three-part path, set even when
                    // that track was not found, so one well-formed path is enough to mark the
                    // genre.
                    Logger.info(logTag, "handleHttpResponse", "genre_id (" + genreId + ") is prefetched");
                } else {
                    // Reached when no entry had a three-part path, including an empty archive.
                    Logger.error(logTag, "handleHttpResponse", "error while genre prefetching..");
                }
            } catch (InvalidParameterException e) {
                throw e;
            } catch (NullPointerException e) {
                throw e;
            } catch (IOException e) {
                throw e;
            } catch (IllegalArgumentException e) {
                throw e;
            } finally {
                // Closing the ZipInputStream also closes the BufferedInputStream and response
                // content it wraps, on success and on each rethrown exception.
                zin.close();
            }
        } catch (IOException e) {
            // rethrowUnchecked throws e itself; the throw keyword only satisfies the compiler.
            throw rethrowUnchecked(e);
        }
    }

    @Override
    public void handleHttpResponseException(Exception exception, HttpRequest request) {
        // Transport failures are only logged; the genre is not marked prefetched.
        Logger.logException(logTag, "handleHttpResponseException", "error!!", exception );
    }

    // Lets the checked exception pass through a callback signature that declares none.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast is erased at run time, so the original IOException object is thrown unchanged
        // and the method never returns normally.
        throw (T) thrown;
    }
}
