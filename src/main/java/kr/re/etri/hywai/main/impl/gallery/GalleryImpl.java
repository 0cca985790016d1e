/*
 * Lists, opens and deletes audio, image and video entries of the Android media store, taking every
 * request as JSON text. Each list method parses the filter and picks the internal or external
 * content URI from deviceType. It then builds a where clause with placeholders and a sort clause
 * from the other keys, runs one ContentResolver query, and maps each row into a result object
 * whose filePath is that content URI plus the row id. The view methods take such a filePath back
 * and hand it to an ACTION_VIEW intent, and the delete methods rebuild the same URI from
 * deviceType and id. The Context given to the constructor is the one shared state, and every
 * query, view and delete goes through it; getDate turns the stored seconds, scaled to
 * milliseconds, into the text kept in createdDate and modifiedDate.
 */
package kr.re.etri.hywai.main.impl.gallery;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import kr.re.etri.hywai.gallery.AudioFile;
import kr.re.etri.hywai.gallery.Gallery;
import kr.re.etri.hywai.gallery.ImageFile;
import kr.re.etri.hywai.gallery.VideoFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the abstract Gallery operations; the three list methods repeat the same
 * filter-to-query steps, each with the audio, image or video columns of MediaStore.
 */
public class GalleryImpl extends Gallery {

    /**
     * The log tag comes from the parent type's simple name, so entries are logged under Gallery
     * rather than GalleryImpl.
     */
    private static final String TAG = Gallery.class.getSimpleName();
    /**
     * Source of the ContentResolver and of startActivity; the no-argument constructor leaves it
     * null, so queries, views and deletes need an instance built with a Context.
     */
    private Context context = null;
    public GalleryImpl() {
        //do nothing
    }

    public GalleryImpl(Context context) {
        this.context = context;
    }
    public int deviceType;
    public int galleryType;

    /**
     * The filter must be a JSON object carrying deviceType "0" (internal) or "1" (external). name,
     * album and artist match as substrings, mimeType matches exactly, createdDate and modifiedDate
     * give from/to ranges, and orderby sets the sort. Returns one AudioFile per matching row, or
     * an empty list when no row matches.
     */
    @Override
    public ArrayList<AudioFile> getAudioFiles(String filter) throws Exception {
        ArrayList<AudioFile> audioFiles = new ArrayList<AudioFile>();
        String where = null;
        String orderby = null;
        StringBuffer sbWhere = new StringBuffer();
        StringBuffer sbOrderby = new StringBuffer();
        // values bound to the '?' placeholders of the where clause
        ArrayList<String> whereArgs = new ArrayList<String>();
        String filePathHeader = null;
        String deviceTypeCond = null;

        // A null or empty filter is rejected before parsing, because the deviceType inside it is
        // needed to choose the content URI.
        if(filter == null || filter.equals("")) {
            throw new Exception("failed:filter is null.");
        }

        if(filter != null && !filter.equals("")) {
            try {
                JSONObject jFilter = new JSONObject(filter);
                try {
                    // deviceType is read with optString, so a JSON number 1 and the string "1"
                    // both give "1".
                    if(jFilter.has("deviceType") && !jFilter.isNull("deviceType")) {
                        deviceTypeCond = jFilter.optString("deviceType");
                    }
                    // Any value other than "0" or "1", including a missing deviceType, ends in an
                    // exception here, before any clause is built.
                    if(deviceTypeCond.equals("0")) {
                        filePathHeader = GalleryConstants.INTERNAL_AUDIO_CONTENT_URI.toString();
                    } else if(deviceTypeCond.equals("1")) {
                        filePathHeader = GalleryConstants.EXTERNAL_AUDIO_CONTENT_URI.toString();
                    } else {
                        throw new Exception("invalid deviceType.");
                    }
                } catch (JSONException e) {
                    throw new Exception("failed:" + e.getMessage());
                } catch (Exception e) {
                    throw new Exception("failed:" + e.getMessage());
                }

                // Walks every key, including deviceType and any unknown key. Those keys match no
                // branch and add only a space, which the trim after the loop removes. The key
                // order of the JSONObject sets the order of the clauses, and each placeholder is
                // appended together with its argument, so the two stay paired whatever that order
                // is.
                Iterator iter = jFilter.keys();

                while(iter.hasNext()) {
                    String key = (String) iter.next();
                    // getString turns a nested object or array back into JSON text, which the date
                    // and orderby branches below parse again.
                    String val = jFilter.getString(key);

                    // Empty values add nothing, so {"name":""} leaves the result unrestricted by
                    // name.
                    if(val != null && !val.equals("")) {
                        // Each clause ends with AND; only the trailing one is cut off after the
                        // loop, which joins every clause with AND.
                        sbWhere.append(" ");
                        if(key.equalsIgnoreCase("name")) {
                            sbWhere.append(MediaStore.Audio.Media.DISPLAY_NAME);
                            sbWhere.append(" LIKE ");
                            sbWhere.append("?");
                            // Wrapping the value in % makes LIKE a substring test: "rock" is bound
                            // as "%rock%" and matches any display name that contains it.
                            whereArgs.add("%" + val + "%");
                            sbWhere.append(" ");
                            sbWhere.append(" AND ");
                        } else if(key.equalsIgnoreCase("album")) {
                            sbWhere.append(MediaStore.Audio.Media.ALBUM);
                            sbWhere.append(" LIKE ");
                            sbWhere.append("?");
                            whereArgs.add("%" + val + "%");
                            sbWhere.append(" ");
                            sbWhere.append(" AND ");
                        } else if(key.equalsIgnoreCase("artist")) {
                            sbWhere.append(MediaStore.Audio.Media.ARTIST);
                            sbWhere.append(" LIKE ");
                            sbWhere.append("?");
                            whereArgs.add("%" + val + "%");
                            sbWhere.append(" ");
                            sbWhere.append(" AND ");
                        } else if(key.equalsIgnoreCase("mimeType")) {
                            sbWhere.append(MediaStore.Audio.Media.MIME_TYPE);
                            // The MIME type is compared with = and not LIKE, so "audio/mpeg"
                            // matches only that exact type.
                            sbWhere.append("=?");
                            whereArgs.add(val);
                            sbWhere.append(" ");
                            sbWhere.append(" AND ");
                        } else if(key.equalsIgnoreCase("createdDate") || key.equalsIgnoreCase("modifiedDate")) {
                            long fromEpochTime = 0;
                            long toEpochTime = 0;

                            JSONObject jDate = new JSONObject(val);
                            JSONObject jFrom = jDate.getJSONObject("from");
                            JSONObject jTo = jDate.getJSONObject("to");

                            // The six parts are joined with no separators, so they form a valid
                            // yyyyMMddHHmmss string only when the year has four digits and the
                            // other parts two each, e.g. month "03". A month of "3" gives 13
                            // characters.
                            String fromDate = jFrom.getString("year") + jFrom.getString("month") + jFrom.getString("day") + jFrom.getString("hour") + jFrom.getString("min") + jFrom.getString("sec");
                            String toDate = jTo.getString("year") + jTo.getString("month") + jTo.getString("day") + jTo.getString("hour") + jTo.getString("min") + jTo.getString("sec");

                            // A bound whose joined text is not exactly 14 characters is left out
                            // without an error, so the other bound of the same range can still
                            // apply.
                            if (fromDate != null && !fromDate.equals("") && fromDate.length() == "yyyyMMddHHmmss".length()) {
                                try {
                                    // SimpleDateFormat reads the text in the device's default time
                                    // zone; dividing the milliseconds by 1000 gives the seconds
                                    // that DATE_ADDED and DATE_MODIFIED hold.
                                    fromEpochTime = new SimpleDateFormat("yyyyMMddHHmmss").parse(fromDate).getTime() / 1000;
                                } catch (ParseException e) {
                                    throw new Exception("failed:cannot get fromEpochTime.");
                                }

                                // createdDate filters on DATE_ADDED and modifiedDate on
                                // DATE_MODIFIED, the same pair the sort branch uses.
                                if(key.equalsIgnoreCase("createdDate")) {
                                    sbWhere.append(MediaStore.Audio.Media.DATE_ADDED);
                                } else {
                                    sbWhere.append(MediaStore.Audio.Media.DATE_MODIFIED);
                                }

                                sbWhere.append(" >= ");
                                // The bound is written into the SQL as a literal number instead of
                                // a placeholder, so it adds nothing to whereArgs and the number of
                                // ? marks still equals the number of arguments.
                                sbWhere.append(fromEpochTime);
                                sbWhere.append(" ");
                                sbWhere.append(" AND ");
                            }

                            // Both bounds are inclusive; with only one valid bound the range stays
                            // open on the other side.
                            if (toDate != null && !toDate.equals("") && toDate.length() == "yyyyMMddHHmmss".length()) {

                                try {
                                    toEpochTime = new SimpleDateFormat("yyyyMMddHHmmss").parse(toDate).getTime() / 1000;
                                } catch (ParseException e) {
                                    throw new Exception("failed:cannot get toEpochTime.");
                                }

                                if(key.equalsIgnoreCase("createdDate")) {
                                    sbWhere.append(MediaStore.Audio.Media.DATE_ADDED);
                                } else {
                                    sbWhere.append(MediaStore.Audio.Media.DATE_MODIFIED);
                                }

                                sbWhere.append(" <= ");
                                sbWhere.append(toEpochTime);
                                sbWhere.append(" ");
                                sbWhere.append(" AND ");
                            }
                        } else if(key.equalsIgnoreCase("orderby")) {
                            // Each element looks like {"keyName":"size","isAsc":true}. keyName may
                            // be name, size, createdDate or modifiedDate; other names are skipped.
                            JSONArray jArray = new JSONArray(val);
                            // Sort terms keep the array order, so the first element is the primary
                            // sort and later ones break ties.
                            for(int i=0; i < jArray.length() ; i++){
                                String keyName = jArray.getJSONObject(i).getString("keyName").toString();
                                sbOrderby.append(" ");
                                if(keyName.equalsIgnoreCase("name")) {
                                    sbOrderby.append(MediaStore.Audio.Media.DISPLAY_NAME);
                                } else if(keyName.equalsIgnoreCase("size")) {
                                    sbOrderby.append(MediaStore.Audio.Media.SIZE);
                                } else if(keyName.equalsIgnoreCase("createdDate")) {
                                    sbOrderby.append(MediaStore.Audio.Media.DATE_ADDED);
                                } else if(keyName.equalsIgnoreCase("modifiedDate")) {
                                    sbOrderby.append(MediaStore.Audio.Media.DATE_MODIFIED);
                                } else {
                                    // An unknown keyName has appended only the leading space by
                                    // this point; no column or comma is written for it, so the
                                    // clause stays well formed.
                                    continue;
                                }
                                sbOrderby.append(" ");
                                // A missing isAsc reads as false and sorts descending.
                                sbOrderby.append(jArray.getJSONObject(i).optBoolean("isAsc") ? "ASC" : "DESC");
                                sbOrderby.append(",");
                            }
                        }
                    }
                }

                where = sbWhere.toString().trim();
                // Cuts the final AND; the spaces before it stay, which SQL ignores. Example: "
                // _display_name LIKE ?  AND  mime_type=?  AND " trims and then becomes
                // "_display_name LIKE ?  AND  mime_type=?  ". With no usable keys the text is
                // empty and is later passed as null.
                if(where.endsWith("AND")) {
                    where = where.substring(0, where.length() - "AND".length());
                }
                Log.d(TAG, "getAudioFiles|where condition:" + where);

                orderby = sbOrderby.toString().trim();
                // Drops the comma after the last sort term: " _size DESC, _display_name ASC,"
                // trims and becomes "_size DESC, _display_name ASC".
                if(orderby.endsWith(",")) {
                    orderby = orderby.substring(0, orderby.length() - 1);
                }
                Log.d(TAG, "getAudioFiles|orderby condition:" + orderby);

            } catch (JSONException e) {
                // Malformed filter JSON, a date value that is not an object, a missing from or to,
                // or a bad orderby array all end here with this one message.
                throw new Exception("failed:cannot parse filter.");
            }
        }

        // context must be the one passed to the Context constructor; see the field above.
        final ContentResolver resolver = context.getContentResolver();

        // deviceTypeCond is "0" or "1" by now, so this URI agrees with filePathHeader. An empty
        // where or sort becomes null, which lets the provider return all rows in its default
        // order, and an empty argument list likewise becomes null.
        final Cursor cursor = resolver.query(
                                "0".equals(deviceTypeCond) ? GalleryConstants.INTERNAL_AUDIO_CONTENT_URI : GalleryConstants.EXTERNAL_AUDIO_CONTENT_URI,
                                GalleryConstants.audioProjection,
                                (where != null && !where.equals(""))
                                        ? where + " COLLATE NOCASE "
                                        : null,
                                whereArgs.isEmpty() ? null : whereArgs.toArray(new String[0]),
                                (orderby != null && !orderby.equals(""))
                                        ? orderby
                                        : null);

        Log.v(TAG, "getAudioFiles|AudioFiles:" + cursor.getCount());

        // Reads columns by position: index 0 is taken as id, then name, size, added time, modified
        // time, MIME type, album, artist and duration. The order of
        // GalleryConstants.audioProjection must match this.
        while (cursor.moveToNext()) {
            AudioFile audioFile = new AudioFile();
            // Echoes the requested deviceType, "0" or "1", which is the value the delete methods
            // expect together with id.
            audioFile.deviceType = String.valueOf(deviceTypeCond);
            audioFile.id = cursor.getString(0);
            audioFile.name = cursor.getString(1);
            audioFile.size = cursor.getString(2);
            // The stored seconds, times 1000, go to getDate as milliseconds. Type 0 gives the
            // time-and-date form.
            audioFile.createdDate = getDate(0, Long.parseLong(cursor.getString(3)) * 1000);
            audioFile.modifiedDate = getDate(0, Long.parseLong(cursor.getString(4)) * 1000);
            audioFile.mimeType = cursor.getString(5);
            audioFile.album = cursor.getString(6);
            audioFile.artist = cursor.getString(7);
            audioFile.duration = cursor.getString(8);
            // For row id 42 this is the chosen audio content URI followed by "/42"; viewAudioFile
            // parses this text back into a Uri, and deleteAudioFile rebuilds the same URI from
            // deviceType and id.
            audioFile.filePath = filePathHeader + "/" + cursor.getString(0);
            audioFiles.add(audioFile);
        }

        // The cursor is closed once every row has been copied, so the returned list does not
        // depend on it.
        cursor.close();

        return audioFiles;
    }

    /**
     * Same steps as getAudioFiles, on the image URIs. Only name, mimeType, createdDate,
     * modifiedDate and orderby filter here; album or artist keys match no branch and are ignored.
     */
    @Override
    public ArrayList<ImageFile> getImageFiles(String filter) throws Exception {
        ArrayList<ImageFile> imageFiles = new ArrayList<ImageFile>();
        String where = null;
        String orderby = null;
        StringBuffer sbWhere = new StringBuffer();
        StringBuffer sbOrderby = new StringBuffer();
        // values bound to the '?' placeholders of the where clause
        ArrayList<String> whereArgs = new ArrayList<String>();
        String filePathHeader = null;
        String deviceTypeCond = null;

        if(filter == null || filter.equals("")) {
            throw new Exception("failed:filter is null.");
        }

        if(filter != null && !filter.equals("")) {
            try {
                JSONObject jFilter = new JSONObject(filter);
                try {
                    if(jFilter.has("deviceType") && !jFilter.isNull("deviceType")) {
                        deviceTypeCond = jFilter.optString("deviceType");
                    }
                    if(deviceTypeCond.equals("0")) {
                        filePathHeader = GalleryConstants.INTERNAL_IMAGE_CONTENT_URI.toString();
                    } else if(deviceTypeCond.equals("1")) {
                        filePathHeader = GalleryConstants.EXTERNAL_IMAGE_CONTENT_URI.toString();
                    } else {
                        throw new Exception("failed:invalid deviceType.");
                    }
                } catch (JSONException e) {
                    // Unlike getAudioFiles, only JSONException is caught here, so the
                    // invalid-deviceType exception passes out unchanged with its own "failed:"
                    // prefix.
                    throw new Exception("failed:cannot get deviceType.");
                }

                // Same key walk as in getAudioFiles; each placeholder is still appended together
                // with its argument.
                Iterator iter = jFilter.keys();

                while(iter.hasNext()) {
                    String key = (String) iter.next();
                    String val = jFilter.getString(key);

                    if(val != null && !val.equals("")) {
                        sbWhere.append(" ");
                        if(key.equalsIgnoreCase("name")) {
                            sbWhere.append(MediaStore.Images.Media.DISPLAY_NAME);
                            sbWhere.append(" LIKE ");
                            sbWhere.append("?");
                            // Substring match on the display name, bound as "%value%" like the
                            // audio name filter.
                            whereArgs.add("%" + val + "%");
                            sbWhere.append(" ");
                            sbWhere.append(" AND ");
                        } else if(key.equalsIgnoreCase("mimeType")) {
                            sbWhere.append(MediaStore.Images.Media.MIME_TYPE);
                            sbWhere.append("=?");
                            whereArgs.add(val);
                            sbWhere.append(" ");
                            sbWhere.append(" AND ");
                        } else if(key.equalsIgnoreCase("createdDate") || key.equalsIgnoreCase("modifiedDate")) {
                            long fromEpochTime = 0;
                            long toEpochTime = 0;

                            JSONObject jDate = new JSONObject(val);
                            JSONObject jFrom = jDate.getJSONObject("from");
                            JSONObject jTo = jDate.getJSONObject("to");

                            // Six parts joined into one yyyyMMddHHmmss string, so each part needs
                            // its full width for the 14-character check below to pass.
                            String fromDate = jFrom.getString("year") + jFrom.getString("month") + jFrom.getString("day") + jFrom.getString("hour") + jFrom.getString("min") + jFrom.getString("sec");
                            String toDate = jTo.getString("year") + jTo.getString("month") + jTo.getString("day") + jTo.getString("hour") + jTo.getString("min") + jTo.getString("sec");

                            // As in the audio query, a bound that is not 14 characters long is
                            // left out rather than reported.
                            if (fromDate != null && !fromDate.equals("") && fromDate.length() == "yyyyMMddHHmmss".length()) {
                                try {
                                    // Milliseconds divided by 1000 match the seconds stored in the
                                    // image date columns.
                                    fromEpochTime = new SimpleDateFormat("yyyyMMddHHmmss").parse(fromDate).getTime() / 1000;
                                } catch (ParseException e) {
                                    throw new Exception("failed:cannot get fromEpochTime.");
                                }

                                if(key.equalsIgnoreCase("createdDate")) {
                                    sbWhere.append(MediaStore.Images.Media.DATE_ADDED);
                                } else {
                                    sbWhere.append(MediaStore.Images.Media.DATE_MODIFIED);
                                }

                                sbWhere.append(" >= ");
                                sbWhere.append(fromEpochTime);
                                sbWhere.append(" ");
                                sbWhere.append(" AND ");
                            }

                            if (toDate != null && !toDate.equals("") && toDate.length() == "yyyyMMddHHmmss".length()) {

                                try {
                                    toEpochTime = new SimpleDateFormat("yyyyMMddHHmmss").parse(toDate).getTime() / 1000;
                                } catch (ParseException e) {
                                    throw new Exception("failed:cannot get toEpochTime.");
                                }

                                if(key.equalsIgnoreCase("createdDate")) {
                                    sbWhere.append(MediaStore.Images.Media.DATE_ADDED);
                                } else {
                                    sbWhere.append(MediaStore.Images.Media.DATE_MODIFIED);
                                }

                                sbWhere.append(" <= ");
                                sbWhere.append(toEpochTime);
                                sbWhere.append(" ");
                                sbWhere.append(" AND ");
                            }
                        } else if(key.equalsIgnoreCase("orderby")) {
                            // Builds the sort the same way as the audio query: elements keep their
                            // order, and unknown key names add only a space.
                            JSONArray jArray = new JSONArray(val);
                            for(int i=0; i < jArray.length() ; i++){
                                String keyName = jArray.getJSONObject(i).getString("keyName").toString();
                                sbOrderby.append(" ");
                                if(keyName.equalsIgnoreCase("name")) {
                                    sbOrderby.append(MediaStore.Images.Media.DISPLAY_NAME);
                                } else if(keyName.equalsIgnoreCase("size")) {
                                    sbOrderby.append(MediaStore.Images.Media.SIZE);
                                } else if(keyName.equalsIgnoreCase("createdDate")) {
                                    sbOrderby.append(MediaStore.Images.Media.DATE_ADDED);
                                } else if(keyName.equalsIgnoreCase("modifiedDate")) {
                                    sbOrderby.append(MediaStore.Images.Media.DATE_MODIFIED);
                                } else {
                                    continue;
                                }
                                sbOrderby.append(" ");
                                sbOrderby.append(jArray.getJSONObject(i).optBoolean("isAsc") ? "ASC" : "DESC");
                                sbOrderby.append(",");
                            }
                        }
                    }
                }

                where = sbWhere.toString().trim();
                // Same trailing-AND cut as in getAudioFiles; an empty result turns into a null
                // selection below.
                if(where.endsWith("AND")) {
                    where = where.substring(0, where.length() - "AND".length());
                }
                Log.d(TAG, "getImageFiles|where condition:" + where);

                orderby = sbOrderby.toString().trim();
                if(orderby.endsWith(",")) {
                    orderby = orderby.substring(0, orderby.length() - 1);
                }
                Log.d(TAG, "getImageFiles|orderby condition:" + orderby);

            } catch (JSONException e) {
                // Any JSON error in the filter, the date objects or the orderby array ends here.
                throw new Exception("failed:cannot parse filter.");
            }
        }

        final ContentResolver resolver = context.getContentResolver();

        // Same null handling of where, arguments and sort as the audio query.
        final Cursor cursor = resolver.query(
                "0".equals(deviceTypeCond) ? GalleryConstants.INTERNAL_IMAGE_CONTENT_URI : GalleryConstants.EXTERNAL_IMAGE_CONTENT_URI,
                GalleryConstants.imageProjection,
                (where != null && !where.equals(""))
                        ? where + " COLLATE NOCASE "
                        : null,
                whereArgs.isEmpty() ? null : whereArgs.toArray(new String[0]),
                (orderby != null && !orderby.equals(""))
                        ? orderby
                        : null);

        Log.v(TAG, "getImageFiles|ImageFiles:" + cursor.getCount());

        // Indices 0 to 5 are taken as id, name, size, added time, modified time and MIME type, so
        // GalleryConstants.imageProjection must list the columns in this order.
        while (cursor.moveToNext()) {
            ImageFile imageFile = new ImageFile();
            imageFile.deviceType = String.valueOf(deviceTypeCond);
            imageFile.id = cursor.getString(0);
            imageFile.name = cursor.getString(1);
            imageFile.size = cursor.getString(2);
            // Stored seconds times 1000 become milliseconds for getDate; type 0 gives time and
            // date.
            imageFile.createdDate = getDate(0, Long.parseLong(cursor.getString(3)) * 1000);
            imageFile.modifiedDate = getDate(0, Long.parseLong(cursor.getString(4)) * 1000);
            imageFile.mimeType = cursor.getString(5);
            // Ends in the row id, the same id that deleteImageFile expects; viewImageFile takes
            // this text as its filePath.
            imageFile.filePath = filePathHeader + "/" + cursor.getString(0);
            imageFiles.add(imageFile);
        }

        cursor.close();

        return imageFiles;
    }

    /**
     * Same flow as getImageFiles, on the video URIs; each result also carries a duration from the
     * cursor.
     */
    @Override
    public ArrayList<VideoFile> getVideoFiles(String filter) throws Exception {
        ArrayList<VideoFile> videoFiles = new ArrayList<VideoFile>();
        String where = null;
        String orderby = null;
        StringBuffer sbWhere = new StringBuffer();
        StringBuffer sbOrderby = new StringBuffer();
        // values bound to the '?' placeholders of the where clause
        ArrayList<String> whereArgs = new ArrayList<String>();
        String filePathHeader = null;
        String deviceTypeCond = null;

        if(filter == null || filter.equals("")) {
            throw new Exception("failed:filter is null.");
        }

        if(filter != null && !filter.equals("")) {
            try {
                JSONObject jFilter = new JSONObject(filter);
                try {
                    if(jFilter.has("deviceType") && !jFilter.isNull("deviceType")) {
                        deviceTypeCond = jFilter.optString("deviceType");
                    }
                    if(deviceTypeCond.equals("0")) {
                        filePathHeader = GalleryConstants.INTERNAL_VIDEO_CONTENT_URI.toString();
                    } else if(deviceTypeCond.equals("1")) {
                        filePathHeader = GalleryConstants.EXTERNAL_VIDEO_CONTENT_URI.toString();
                    } else {
                        throw new Exception("failed:invalid deviceType.");
                    }
                } catch (JSONException e) {
                    // Only JSONException is caught, so the invalid-deviceType exception passes out
                    // with its own message, as in getImageFiles.
                    throw new Exception("failed:cannot get deviceType.");
                }

                Iterator iter = jFilter.keys();

                while(iter.hasNext()) {
                    String key = (String) iter.next();
                    // Nested date and orderby values come back as JSON text here and are parsed
                    // again in their branches.
                    String val = jFilter.getString(key);

                    if(val != null && !val.equals("")) {
                        sbWhere.append(" ");
                        if(key.equalsIgnoreCase("name")) {
                            sbWhere.append(MediaStore.Video.Media.DISPLAY_NAME);
                            sbWhere.append(" LIKE ");
                            sbWhere.append("?");
                            whereArgs.add("%" + val + "%");
                            sbWhere.append(" ");
                            sbWhere.append(" AND ");
                        } else if(key.equalsIgnoreCase("mimeType")) {
                            sbWhere.append(MediaStore.Video.Media.MIME_TYPE);
                            sbWhere.append("=?");
                            whereArgs.add(val);
                            sbWhere.append(" ");
                            sbWhere.append(" AND ");
                        } else if(key.equalsIgnoreCase("createdDate") || key.equalsIgnoreCase("modifiedDate")) {
                            long fromEpochTime = 0;
                            long toEpochTime = 0;

                            JSONObject jDate = new JSONObject(val);
                            JSONObject jFrom = jDate.getJSONObject("from");
                            JSONObject jTo = jDate.getJSONObject("to");

                            String fromDate = jFrom.getString("year") + jFrom.getString("month") + jFrom.getString("day") + jFrom.getString("hour") + jFrom.getString("min") + jFrom.getString("sec");
                            String toDate = jTo.getString("year") + jTo.getString("month") + jTo.getString("day") + jTo.getString("hour") + jTo.getString("min") + jTo.getString("sec");

                            // A bound that does not join to exactly 14 characters is left out
                            // without an error.
                            if (fromDate != null && !fromDate.equals("") && fromDate.length() == "yyyyMMddHHmmss".length()) {
                                try {
                                    fromEpochTime = new SimpleDateFormat("yyyyMMddHHmmss").parse(fromDate).getTime() / 1000;
                                } catch (ParseException e) {
                                    throw new Exception("failed:cannot get fromEpochTime.");
                                }

                                if(key.equalsIgnoreCase("createdDate")) {
                                    sbWhere.append(MediaStore.Video.Media.DATE_ADDED);
                                } else {
                                    sbWhere.append(MediaStore.Video.Media.DATE_MODIFIED);
                                }

                                sbWhere.append(" >= ");
                                sbWhere.append(fromEpochTime);
                                sbWhere.append(" ");
                                sbWhere.append(" AND ");
                            }

                            if (toDate != null && !toDate.equals("") && toDate.length() == "yyyyMMddHHmmss".length()) {

                                try {
                                    toEpochTime = new SimpleDateFormat("yyyyMMddHHmmss").parse(toDate).getTime() / 1000;
                                } catch (ParseException e) {
                                    throw new Exception("failed:cannot get toEpochTime.");
                                }

                                if(key.equalsIgnoreCase("createdDate")) {
                                    sbWhere.append(MediaStore.Video.Media.DATE_ADDED);
                                } else {
                                    sbWhere.append(MediaStore.Video.Media.DATE_MODIFIED);
                                }

                                sbWhere.append(" <= ");
                                sbWhere.append(toEpochTime);
                                sbWhere.append(" ");
                                sbWhere.append(" AND ");
                            }
                        } else if(key.equalsIgnoreCase("orderby")) {
                            // Same sort building as the other list methods; a missing isAsc sorts
                            // descending.
                            JSONArray jArray = new JSONArray(val);
                            for(int i=0; i < jArray.length() ; i++){
                                String keyName = jArray.getJSONObject(i).getString("keyName").toString();
                                sbOrderby.append(" ");
                                if(keyName.equalsIgnoreCase("name")) {
                                    sbOrderby.append(MediaStore.Video.Media.DISPLAY_NAME);
                                } else if(keyName.equalsIgnoreCase("size")) {
                                    sbOrderby.append(MediaStore.Video.Media.SIZE);
                                } else if(keyName.equalsIgnoreCase("createdDate")) {
                                    sbOrderby.append(MediaStore.Video.Media.DATE_ADDED);
                                } else if(keyName.equalsIgnoreCase("modifiedDate")) {
                                    sbOrderby.append(MediaStore.Video.Media.DATE_MODIFIED);
                                } else {
                                    continue;
                                }
                                sbOrderby.append(" ");
                                sbOrderby.append(jArray.getJSONObject(i).optBoolean("isAsc") ? "ASC" : "DESC");
                                sbOrderby.append(",");
                            }
                        }
                    }
                }

                where = sbWhere.toString().trim();
                if(where.endsWith("AND")) {
                    where = where.substring(0, where.length() - "AND".length());
                }
                Log.d(TAG, "getVideoFiles|where condition:" + where);

                orderby = sbOrderby.toString().trim();
                if(orderby.endsWith(",")) {
                    orderby = orderby.substring(0, orderby.length() - 1);
                }
                Log.d(TAG, "getVideoFiles|orderby condition:" + orderby);

            } catch (JSONException e) {
                throw new Exception("failed:cannot parse filter.");
            }
        }

        final ContentResolver resolver = context.getContentResolver();

        // Same null handling of where, arguments and sort as the audio and image queries.
        final Cursor cursor = resolver.query(
                "0".equals(deviceTypeCond) ? GalleryConstants.INTERNAL_VIDEO_CONTENT_URI : GalleryConstants.EXTERNAL_VIDEO_CONTENT_URI,
                GalleryConstants.videoProjection,
                (where != null && !where.equals(""))
                        ? where + " COLLATE NOCASE "
                        : null,
                whereArgs.isEmpty() ? null : whereArgs.toArray(new String[0]),
                (orderby != null && !orderby.equals(""))
                        ? orderby
                        : null);

        Log.v(TAG, "getVideoFiles|VideoFiles:" + cursor.getCount());

        // Indices 0 to 6 are taken as id, name, size, added time, modified time, MIME type and
        // duration, so GalleryConstants.videoProjection must list the columns in this order.
        while (cursor.moveToNext()) {
            VideoFile videoFile = new VideoFile();
            videoFile.deviceType = String.valueOf(deviceTypeCond);
            videoFile.id = cursor.getString(0);
            videoFile.name = cursor.getString(1);
            videoFile.size = cursor.getString(2);
            videoFile.createdDate = getDate(0, Long.parseLong(cursor.getString(3)) * 1000);
            videoFile.modifiedDate = getDate(0, Long.parseLong(cursor.getString(4)) * 1000);
            videoFile.mimeType = cursor.getString(5);
            videoFile.duration = cursor.getString(6);
            // Content URI plus "/" plus row id, the form viewVideoFile and deleteVideoFile work
            // with.
            videoFile.filePath = filePathHeader + "/" + cursor.getString(0);
            videoFiles.add(videoFile);
        }

        cursor.close();

        return videoFiles;
    }

    /**
     * Takes a JSON object whose filePath holds a URI, normally the filePath from getAudioFiles,
     * and asks the system to show it through an ACTION_VIEW intent.
     */
    @Override
    public void viewAudioFile(String audioFile) throws Exception {
        if(audioFile == null || audioFile.equals("")) {
            throw new Exception("failed:audioFile is wrong.");
        }

        String filePath = null;

        try {
            JSONObject obj = new JSONObject(audioFile);
            if(obj.has("filePath") && !obj.isNull("filePath")) {
                filePath = obj.optString("filePath");
            }
            // A missing, null or empty filePath is rejected; this exception is not a
            // JSONException, so it passes the catch below with its own message.
            if(filePath == null || filePath.equals("")) {
                throw new Exception("failed:filePath is invalid.");
            }
        } catch (JSONException e) {
            throw new Exception("failed:cannot parse audioFile.");
        }

        // The intent carries only the URI and no MIME type, so the system works out what to open
        // it with from the URI itself.
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(filePath));
        context.startActivity(intent);
    }

    /**
     * Same steps as viewAudioFile for an image; the filePath normally comes from getImageFiles.
     */
    @Override
    public void viewImageFile(String imageFile) throws Exception {
        if(imageFile == null || imageFile.equals("")) {
            throw new Exception("failed:imageFile is wrong.");
        }

        String filePath = null;

        try {
            JSONObject obj = new JSONObject(imageFile);
            if(obj.has("filePath") && !obj.isNull("filePath")) {
                filePath = obj.optString("filePath");
            }
            if(filePath == null || filePath.equals("")) {
                throw new Exception("failed:filePath is invalid.");
            }
        } catch (JSONException e) {
            throw new Exception("failed:cannot parse imageFile.");
        }

        // Only the URI is set on the intent, as in viewAudioFile.
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(filePath));
        context.startActivity(intent);
    }

    /**
     * Same steps as viewAudioFile for a video; the filePath normally comes from getVideoFiles.
     */
    @Override
    public void viewVideoFile(String videoFile) throws Exception {
        if(videoFile == null || videoFile.equals("")) {
            throw new Exception("failed:videoFile is wrong.");
        }

        String filePath = null;

        try {
            JSONObject obj = new JSONObject(videoFile);
            if(obj.has("filePath") && !obj.isNull("filePath")) {
                filePath = obj.optString("filePath");
            }
            if(filePath == null || filePath.equals("")) {
                throw new Exception("failed:filePath is invalid.");
            }
        } catch (JSONException e) {
            throw new Exception("failed:cannot parse videoFile.");
        }

        // Only the URI is set on the intent, as in the other view methods.
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(filePath));
        context.startActivity(intent);
    }

    /**
     * Takes {"id":...,"deviceType":...}, the values found in an AudioFile from getAudioFiles, and
     * deletes that one row through the content resolver.
     */
    @Override
    public void deleteAudioFile(String filter) throws Exception {
        // Text that is not valid JSON throws JSONException straight to the caller, without the
        // "failed:" wrapping the list methods add.
        JSONObject obj = new JSONObject(filter);
        String id = null;
        String deviceTypeCond = null;

        if (obj.has("id") && !obj.isNull("id")) {
            id = obj.optString("id");
        }
        if(id == null || id.equals("")) {
            throw new Exception("failed:id is null.");
        }

        // Only a missing or empty deviceType is rejected; any value other than "0", such as "1",
        // selects the external URI below.
        if (obj.has("deviceType") && !obj.isNull("deviceType")) {
            deviceTypeCond = obj.optString("deviceType");
        }
        if(deviceTypeCond == null || deviceTypeCond.equals("")) {
            throw new Exception("failed:deviceType is null.");
        }

        // Appending the id gives the single-item URI, e.g. row 42 with deviceType "1" is the
        // external audio URI plus "/42", so the null selection below deletes only that item.
        Uri uri = Uri.withAppendedPath(
                    "0".equals(deviceTypeCond) ? GalleryConstants.INTERNAL_AUDIO_CONTENT_URI : GalleryConstants.EXTERNAL_AUDIO_CONTENT_URI,
                    id
                );
        // The number of deleted rows is not read, so an id with no matching row ends without an
        // error.
        context.getContentResolver().delete(uri, null, null);
    }

    /**
     * Same steps as deleteAudioFile, on the image URIs; id and deviceType normally come from an
     * ImageFile.
     */
    @Override
    public void deleteImageFile(String filter) throws Exception {
        JSONObject obj = new JSONObject(filter);
        String id = null;
        String deviceTypeCond = null;

        if (obj.has("id") && !obj.isNull("id")) {
            id = obj.optString("id");
        }
        if(id == null || id.equals("")) {
            throw new Exception("failed:id is null.");
        }

        if (obj.has("deviceType") && !obj.isNull("deviceType")) {
            deviceTypeCond = obj.optString("deviceType");
        }
        if(deviceTypeCond == null || deviceTypeCond.equals("")) {
            throw new Exception("failed:deviceType is null.");
        }

        // Any deviceType other than "0" selects the external image URI.
        Uri uri = Uri.withAppendedPath(
                    "0".equals(deviceTypeCond) ? GalleryConstants.INTERNAL_IMAGE_CONTENT_URI : GalleryConstants.EXTERNAL_IMAGE_CONTENT_URI,
                    id
                );
        context.getContentResolver().delete(uri, null, null);
    }

    /**
     * Same steps as deleteAudioFile, on the video URIs; id and deviceType normally come from a
     * VideoFile.
     */
    @Override
    public void deleteVideoFile(String filter) throws Exception {
        JSONObject obj = new JSONObject(filter);
        String id = null;
        String deviceTypeCond = null;

        if (obj.has("id") && !obj.isNull("id")) {
            id = obj.optString("id");
        }
        if(id == null || id.equals("")) {
            throw new Exception("failed:id is null.");
        }

        if (obj.has("deviceType") && !obj.isNull("deviceType")) {
            deviceTypeCond = obj.optString("deviceType");
        }
        if(deviceTypeCond == null || deviceTypeCond.equals("")) {
            throw new Exception("failed:deviceType is null.");
        }

        // Any deviceType other than "0" selects the external video URI.
        Uri uri = Uri.withAppendedPath(
                    "0".equals(deviceTypeCond) ? GalleryConstants.INTERNAL_VIDEO_CONTENT_URI : GalleryConstants.EXTERNAL_VIDEO_CONTENT_URI,
                    id
                );
        context.getContentResolver().delete(uri, null, null);
    }

    /**
     * Formats a millisecond time with the local-time getters of java.util.Date. Type 0 gives
     * "H:m:s Mon.d.yyyy", type 1 gives "Mon.d.yyyy", and any other type returns an empty string.
     * Numbers are not zero-padded, so hour 9, minute 5 and second 3 begin the text with "9:5:3 ".
     */
    public static String getDate(int type, long rtime)
    {
        String date_string = "";
        String month_string = "";
        int year = 0, month = 0, day = 0, hour = 0, min = 0, sec = 0;

        Date date_ = new Date(rtime);

        // getYear counts from 1900, so 1900 is added back; getMonth is 0-based, which is why case
        // 0 is Jan and case 11 is Dec.
        year = 1900 + date_.getYear();
        switch (date_.getMonth())
        {
            case 0:
                month_string = "Jan";
                break;

            case 1:
                month_string = "Feb";
                break;

            case 2:
                month_string = "Mar";
                break;

            case 3:
                month_string = "Apr";
                break;

            case 4:
                month_string = "May";
                break;

            case 5:
                month_string = "Jun";
                break;

            case 6:
                month_string = "Jul";
                break;

            case 7:
                month_string = "Aug";
                break;

            case 8:
                month_string = "Sep";
                break;

            case 9:
                month_string = "Oct";
                break;

            case 10:
                month_string = "Nov";
                break;

            case 11:
                month_string = "Dec";
                break;

            // getMonth returns only 0 to 11, so this branch is never reached and month_string
            // would stay empty if it were.
            default:
                break;
        }

        // Day of the month from 1 to 31, hour from 0 to 23, minutes and seconds from 0 to 59, all
        // in the default time zone.
        day = date_.getDate();
        hour= date_.getHours();
        min = date_.getMinutes();
        sec = date_.getSeconds();

        if (type == 0)//Datetime
        {
            date_string += hour + ":";
            date_string += min + ":";
            date_string += sec + " ";
            date_string += month_string + ".";
            date_string += day + ".";
            date_string += year + "";
        }
        else if (type == 1)//Date
        {
            date_string += month_string + ".";
            date_string += day + ".";
            date_string += year + "";
        }

        return date_string;
    }
}
