/*
 * Converts java.util.Date to and from JSON strings for Gson. FACTORY hands out a fresh adapter
 * only when the requested raw type is exactly Date, and each adapter builds its own list of
 * DateFormat instances in the constructor. write formats with the first entry, the US medium
 * date-time format, while read tries every entry in order and then falls back to an inline ISO
 * 8601 parser. Both directions hold the adapter's monitor because DateFormat instances are not
 * thread-safe.
 */
package com.google.gson.internal.bind;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.JavaVersion;
import com.google.gson.JsonSyntaxException;

import com.google.gson.internal.bind.util.ISO8601Utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import com.google.gson.reflect.TypeToken;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

public final class DateTypeAdapter extends TypeAdapter {
    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @Override
        public final <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            // The identity check on the raw type means subclasses of Date do not match, and
            // returning null lets Gson ask its other factories.
            if (typeToken.getRawType() == Date.class) {
                return (TypeAdapter<T>) new DateTypeAdapter();
            }
            return null;
        }
    };
    /**
     * Ordered parsers: index 0 is the US medium format and is the only one write uses, while later
     * entries serve reading only.
     */
    public final ArrayList dateFormats;

    public DateTypeAdapter() {
        ArrayList arrayList = new ArrayList();
        this.dateFormats = arrayList;
        Locale locale = Locale.US;
        arrayList.add(DateFormat.getDateTimeInstance(2, 2, locale));
        // The default-locale format is added only when the default locale differs from US, so the
        // same format is not tried twice.
        if (!Locale.getDefault().equals(locale)) {
            this.dateFormats.add(DateFormat.getDateTimeInstance(2, 2));
        }
        // Added only when JavaVersion.getMajorJavaVersion() returns 9 or more; the explicit US
        // pattern matches text such as "Jan 5, 2020 3:04:05 PM".
        if (JavaVersion.getMajorJavaVersion() >= 9) {
            this.dateFormats.add(new SimpleDateFormat("MMM d, yyyy h:mm:ss a", locale));
        }
    }

    @Override
    public final Object read(JsonReader jsonReader) {
        // A JSON null is consumed and read as a null Date without consulting any format.
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }
        String json = jsonReader.nextString();
        // The lock covers both the format list and the ISO fallback, so all parses on one adapter
        // run one at a time.
        synchronized (this) {
            Iterator it = this.dateFormats.iterator();
            while (it.hasNext()) {
                try {
                    // The first format that parses wins; a ParseException moves on to the next
                    // one, and the ISO branch runs only when every format has failed.
                    return ((DateFormat) it.next()).parse(json);
                } catch (ParseException unused) {
                }
            }
            // Fall back to ISO 8601: yyyy[-]MM[-]dd[THH[:]mm[[:]ss[.SSS]]](Z|+hh[:]mm|-hh[:]mm)
            ParsePosition position = new ParsePosition(0);
            // Holds the exception from the ISO branch so it can be wrapped after the try block;
            // the try either returns or throws an IndexOutOfBoundsException or
            // IllegalArgumentException into the catch.
            RuntimeException failure;
            try {
                int offset = position.getIndex();

                int end = offset + 4;
                int year = ISO8601Utils.parseInt(json, offset, end);
                // Dashes between fields are optional because a dash right after a field is
                // skipped, so both "2020-01-15" and "20200115" give year 2020, month 1, day 15.
                if (ISO8601Utils.checkOffset(json, end, '-')) {
                    end++;
                }
                offset = end;
                end = offset + 2;
                int month = ISO8601Utils.parseInt(json, offset, end);
                if (ISO8601Utils.checkOffset(json, end, '-')) {
                    end++;
                }
                offset = end;
                end = offset + 2;
                int day = ISO8601Utils.parseInt(json, offset, end);
                offset = end;

                // Without 'T' and with nothing after the day, the result is midnight in the
                // default time zone, not in ISO8601Utils.TIMEZONE_UTC.
                boolean hasTime = ISO8601Utils.checkOffset(json, offset, 'T');
                // Example: "2020-01-15" leaves offset at 10, equal to the length, so this branch
                // returns; GregorianCalendar months are zero-based, hence month - 1.
                if (!hasTime && json.length() <= offset) {
                    Calendar calendar = new GregorianCalendar(year, month - 1, day);
                    position.setIndex(offset);
                    return calendar.getTime();
                }

                int hour = 0;
                int minutes = 0;
                int seconds = 0;
                int milliseconds = 0;
                // Hours and minutes are required after 'T', while seconds are read only when the
                // next character is not Z, + or -, so "T10:30Z" gives 10:30:00.
                if (hasTime) {
                    offset++;
                    end = offset + 2;
                    hour = ISO8601Utils.parseInt(json, offset, end);
                    if (ISO8601Utils.checkOffset(json, end, ':')) {
                        end++;
                    }
                    offset = end;
                    end = offset + 2;
                    minutes = ISO8601Utils.parseInt(json, offset, end);
                    if (ISO8601Utils.checkOffset(json, end, ':')) {
                        end++;
                    }
                    offset = end;
                    char next;
                    if (json.length() > offset && (next = json.charAt(offset)) != 'Z'
                            && next != '+' && next != '-') {
                        end = offset + 2;
                        seconds = ISO8601Utils.parseInt(json, offset, end);
                        // leap seconds are clamped to 59
                        if (seconds > 59 && seconds < 63) {
                            seconds = 59;
                        }
                        offset = end;
                        if (ISO8601Utils.checkOffset(json, offset, '.')) {
                            offset++;
                            // The scan starts one past the fraction's first character and stops at
                            // the first non-digit or the end, so endOfDigits marks where the whole
                            // fraction ends even when it has more than three digits.
                            int endOfDigits = offset + 1;
                            while (true) {
                                if (endOfDigits >= json.length()) {
                                    endOfDigits = json.length();
                                    break;
                                }
                                char digit = json.charAt(endOfDigits);
                                if (digit < '0' || digit > '9') {
                                    break;
                                }
                                endOfDigits++;
                            }
                            // only the first three fraction digits count
                            int parseEnd = Math.min(endOfDigits, offset + 3);
                            milliseconds = ISO8601Utils.parseInt(json, offset, parseEnd);
                            int digitCount = parseEnd - offset;
                            // Scales short fractions to milliseconds: ".5" gives 5 * 100 = 500 and
                            // ".25" gives 25 * 10 = 250, while ".123456" reads only "123" and the
                            // offset still skips all six digits.
                            if (digitCount == 1) {
                                milliseconds *= 100;
                            } else if (digitCount == 2) {
                                milliseconds *= 10;
                            }
                            offset = endOfDigits;
                        }
                    }
                }

                // Input with a time part, or with any text after the day, must end in a zone
                // indicator, so "2020-01-15T10:30" fails here.
                if (json.length() <= offset) {
                    throw new IllegalArgumentException("No time zone indicator");
                }
                char indicator = json.charAt(offset);
                TimeZone timeZone = ISO8601Utils.TIMEZONE_UTC;
                if (indicator == 'Z') {
                    offset++;
                } else if (indicator == '+' || indicator == '-') {
                    String timeZoneOffset = json.substring(offset);
                    // A short offset such as "+05" is padded to "+0500", longer forms such as
                    // "+05:30" are kept as given, and the offset then moves to the end of the
                    // string.
                    if (timeZoneOffset.length() < 5) {
                        timeZoneOffset = timeZoneOffset + "00";
                    }
                    offset += timeZoneOffset.length();
                    // A zero UTC offset keeps ISO8601Utils.TIMEZONE_UTC and is not looked up.
                    if (!"+0000".equals(timeZoneOffset) && !"+00:00".equals(timeZoneOffset)) {
                        String timeZoneId = "GMT" + timeZoneOffset;
                        timeZone = TimeZone.getTimeZone(timeZoneId);
                        String actualId = timeZone.getID();
                        // TimeZone.getTimeZone returns GMT for IDs it cannot understand, so an
                        // unknown offset shows up as an ID mismatch; "GMT+0530" still matches
                        // "GMT+05:30" once the colon is removed.
                        if (!actualId.equals(timeZoneId) && !actualId.replace(":", "").equals(timeZoneId)) {
                            throw new IndexOutOfBoundsException("Mismatching time zone indicator: "
                                    + timeZoneId + " given, resolves to " + timeZone.getID());
                        }
                    }
                } else {
                    throw new IndexOutOfBoundsException("Invalid time zone indicator '" + indicator + "'");
                }

                Calendar calendar = new GregorianCalendar(timeZone);
                // Non-lenient mode makes out-of-range fields such as month 13 or day 32 raise
                // IllegalArgumentException when getTime computes the date, which lands in the
                // catch below.
                calendar.setLenient(false);
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month - 1);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minutes);
                calendar.set(Calendar.SECOND, seconds);
                calendar.set(Calendar.MILLISECOND, milliseconds);
                position.setIndex(offset);
                return calendar.getTime();
            } catch (IndexOutOfBoundsException | IllegalArgumentException e) {
                failure = e;
            }
            // The message quotes the input and uses the exception class name when there is no
            // message; the error offset comes from position, which is only moved on the success
            // paths, so it reads 0 here.
            String quoted = json == null ? null : "\"" + json + "\"";
            String message = failure.getMessage();
            if (message == null || message.isEmpty()) {
                message = "(" + failure.getClass().getName() + ")";
            }
            ParseException parseException = new ParseException("Failed to parse date [" + quoted + "]: " + message,
                    position.getIndex());
            parseException.initCause(failure);
            // Callers see a JsonSyntaxException whose cause is the ParseException, which in turn
            // carries the original exception as its cause.
            throw new JsonSyntaxException(json, parseException);
        }
    }

    @Override
    public final void write(JsonWriter jsonWriter, Object obj) {
        Date date = (Date) obj;
        synchronized (this) {
            // A null date becomes JSON null; any other date is formatted with the first format,
            // which is also the first one read tries.
            if (date == null) {
                jsonWriter.nullValue();
            } else {
                jsonWriter.value(((DateFormat) this.dateFormats.get(0)).format(date));
            }
        }
    }
}
