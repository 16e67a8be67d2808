package saad.lamjarred.ana_machi_sahal;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/**
 * A task which loads metadata from audio track in the background.
 */
public final class MetadataLoader extends AsyncTask<AssetFileDescriptor, Void, TrackInfo>
        implements BackgroundLoader {
    /**
     * Not final so onCancelled() can drop the reference.
     */
    private TrackInfoListener listener;
    
    /**
     * Construct with the given trackInfoListener. The loader will only notify
     * that listener if the task is not cancelled.
     *
     * @param trackInfoListener
     * 		The listener which will handle gathered metadata.
     */
    public MetadataLoader(TrackInfoListener trackInfoListener) {
        listener = trackInfoListener;
    }

    /**
     * Extracts the metadata to TrackInfo object; an empty one if the
     * descriptor is missing or cannot be read.
     */
    @Override
    protected final TrackInfo doInBackground(AssetFileDescriptor... afds) {
       
        // Only the first descriptor is read, and any extra ones are ignored. At least one argument
        // must be passed.
        if (afds[0] != null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {            	
                AssetFileDescriptor afd = afds[0];
                // The offset and length limit reading to the asset's slice of the underlying file
                // rather than the whole file.
                retriever.setDataSource(afd.getFileDescriptor(), afd
                        .getStartOffset(), afd.getLength());               
                
                return readTags(retriever);

            } catch (IllegalArgumentException e) {
                // IllegalArgumentException must be caught before RuntimeException, its superclass,
                // or the code would not compile.
                e.printStackTrace();
                
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                // This runs after build() has produced the return value, so the retriever is
                // released and the descriptor closed on success and on failure alike.
                try {
                    retriever.release();
                    afds[0].close();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }
        }
               
        // The result is never null: an empty TrackInfo is returned for a null descriptor or a
        // failed read.
        return TrackInfo.empty();
    }

    /**
     * Reads the tags of the retriever's data source; UrlMetadataLoader reads its URLs with it too.
     */
    static TrackInfo readTags(MediaMetadataRetriever retriever) {
        // The artist falls back to the album artist when the artist tag is missing. Any
        // other tag can come back null.
        return new TrackInfoBuilder()
            .setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
            .setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null 
             ? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
             : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
            .setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
            .setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
            .setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
            .setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
            .build();
    }

   /**
   * {@inheritDoc}
   */
    @Override
    protected final void onCancelled() {
        // onPostExecute is not called after cancellation, and clearing the field releases the
        // listener.
        listener = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onPostExecute(TrackInfo trackInfo) {
        // Both checks are kept so a cancelled task never notifies a listener.
        if (!isCancelled() && listener != null) {
            listener.onTrackInfo(trackInfo);
        }
    }
}
