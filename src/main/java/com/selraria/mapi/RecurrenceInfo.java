/*
 * Parses a binary recurring-appointment blob into public fields plus an array of ExceptionInfo,
 * parses a separate time zone rule blob into a SimpleTimeZone, and answers per-day questions about
 * a parsed series. parsePattern walks the blob with one running byte offset, and which later
 * fields are present, and how long they are, depends on earlier values: the pattern type, the
 * counts, the override flags and the string lengths. isDeleted and getExceptionFor only make sense
 * on an instance returned by parsePattern, since they read the deleted, modified and exception
 * arrays it fills. Both compare days by year, month and day of month in the caller's time zone.
 * parseTz uses none of the instance state.
 */
package com.selraria.mapi;

import com.selraria.mapi.rpc.ByteUtils;
import com.selraria.util.DateUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**Class containing logic for parsing recurring appointments within calendar.<p>
 * Deleted and modified occurrences and exceptions are parsed; time zone rules
 * can be parsed into a {@link SimpleTimeZone}.
 */
public class RecurrenceInfo {

    /**
     * Frequency codes for hRecurFreq; the code here only stores that value and never branches on
     * it.
     */
    public static final short FREQ_DAILY   = (short)0x200A;
    public static final short FREQ_WEEKLY  = (short)0x200B;
    public static final short FREQ_MONTHLY = (short)0x200C;
    public static final short FREQ_YEARLY  = (short)0x200D;
    
    /**
     * Pattern type codes; parsePattern switches on hPatternType to decide how many bytes follow
     * the sliding flag: none for PATTERN_DAY, one int for the week, plain and end-of-month kinds,
     * two ints for the nth kinds.
     */
    public static final short PATTERN_DAY = (short)0x0000;
    public static final short PATTERN_WEEK = (short)0x0001;
    public static final short PATTERN_MONTH = (short)0x0002;
    public static final short PATTERN_MONTH_NTH = (short)0x0003;
    public static final short PATTERN_MONTH_END = (short)0x0004;
    public static final short PATTERN_MONTH_HJ = (short)0x000A;
    public static final short PATTERN_MONTH_NTH_HJ = (short)0x000B;
    public static final short PATTERN_MONTH_END_HJ = (short)0x000C;
    
    /**
     * End type codes as stored in iEndType. END_TYPE_NONE_b is -1 as an int, the same as
     * iEndType's initial value, so an instance that was never parsed reports that end type.
     */
    public static final int END_TYPE_BY_DATE = 0x2021;
    public static final int END_TYPE_COUNT = 0x2022;
    public static final int END_TYPE_NONE = 0x2023;
    public static final int END_TYPE_NONE_b = 0xFFFFFFFF;
   
    /**
     * The day values are distinct powers of two, so several days can be OR-ed into one mask and
     * tested with a bitwise AND.
     */
    public static final int DAY_SUNDAY    = 0x00000001;
    public static final int DAY_MONDAY    = 0x00000002;
    public static final int DAY_TUESDAY   = 0x00000004;
    public static final int DAY_WEDNESDAY = 0x00000008;
    public static final int DAY_THURSDAY  = 0x00000010;
    public static final int DAY_FRIDAY    = 0x00000020;
    public static final int DAY_SATURDAY  = 0x00000040;
    
    /**
     * Occurrence numbers are plain counts from 1 to 5, not bits, unlike the day constants above.
     */
    public static final int OCCURENCE_FIRST  = 0x00000001;
    public static final int OCCURENCE_SECOND = 0x00000002;
    public static final int OCCURENCE_THIRD  = 0x00000003;
    public static final int OCCURENCE_FOURTH = 0x00000004;
    public static final int OCCURENCE_LAST   = 0x00000005;
    
    /**
     * A field that starts at -1 keeps that value when parsePattern does not read it; for example,
     * iDayMask stays -1 unless the pattern type is PATTERN_WEEK, and iDay stays -1 for the daily
     * and nth kinds.
     */
    public short hRecurFreq = -1;
    public short hPatternType = -1;
    public short hCalendarType = -1;
    public int   iPeriod = -1;
    public int   iDayMask = -1;
    /** Day of month */
    public int   iDay = -1;
    public int   iNthDayMask = -1;
    public int   iNthMask = -1;
    public int   iEndType = -1;
    public int   iOccurrenceCount = -1;
    public int   iFirstDayOfWeek = -1;
    /**
     * parsePattern keeps this equal to iDeletedDate.length, and it validates the count against the
     * bytes left before allocating the array.
     */
    private int iDeletedCount = 0;
    /**
     * Raw integer dates; isDeleted turns them into Date values through DateUtility.intToDate in
     * the requested time zone.
     */
    public int   iDeletedDate[] = new int[0];
    private int   iModifiedCount = 0;
    public int   iModifiedDate[] = new int[0];
    public int   iPatternStart = -1;
    
    public int   iPatternEnd = -1;
    /** Offset */
    public int   iStartTimeOffset = -1;
    public int   iEndTimeOffset = -1;
    /**
     * One entry per exception record, in stored order; the second pass of parsePattern relies on
     * that order to attach the wide strings.
     */
    public ExceptionInfo exceptions[] = new ExceptionInfo[0];
    
    /**
     * Each read is followed by an advance of its size on the cursor i0, so adding or removing a
     * read without its advance shifts every later field. A count that does not fit in the
     * remaining bytes raises IllegalArgumentException from checkCount. The trailing wide-string
     * section is skipped entirely when the cursor is already past the end after the first
     * exception pass.
     */
    public static RecurrenceInfo parsePattern(byte[] aPattern) {
        int i0 = 0;
        final RecurrenceInfo res = new RecurrenceInfo();
        i0 += 2; // Reader version
        i0 += 2; // Writer version
        // Offsets so far: versions at 0 and 2, frequency at 4, pattern type at 6 and calendar type
        // at 8.
        res.hRecurFreq = ByteUtils.readShort(aPattern, i0, false);
        i0 += 2;
        
        res.hPatternType = ByteUtils.readShort(aPattern, i0, false);
        i0 += 2;
        
        res.hCalendarType = ByteUtils.readShort(aPattern, i0, false);
        
        // The 2-byte advance steps past the calendar type read above, and the 4-byte one skips the
        // first date-time, so the period is read at offset 14.
        i0 += 2; // first datetime            
        i0 += 4;
        
        res.iPeriod = ByteUtils.readInt(aPattern, i0, false);
        i0 += 4;
        
        i0 += 4; // slidingflag
        // Pattern-specific data starts at offset 22; for a weekly pattern the day mask is at 22
        // and the end type at 26, while for a daily pattern the end type is at 22.
        switch (res.hPatternType) {
            case PATTERN_WEEK:
                res.iDayMask = ByteUtils.readInt(aPattern, i0, false);
                i0 += 4;
                break;
            case PATTERN_MONTH:
            case PATTERN_MONTH_END:
            case PATTERN_MONTH_HJ:
            case PATTERN_MONTH_END_HJ:
                res.iDay = ByteUtils.readInt(aPattern, i0, false);
                i0 += 4;
                break;
            case PATTERN_MONTH_NTH:
            case PATTERN_MONTH_NTH_HJ:
                res.iNthDayMask = ByteUtils.readInt(aPattern, i0, false);
                i0 += 4;
                res.iNthMask = ByteUtils.readInt(aPattern, i0, false);
                i0 += 4;
                break;
            // PATTERN_DAY and unknown types carry no extra bytes, so the cursor does not move.
            default: break;
        }
        
        res.iEndType = ByteUtils.readInt(aPattern, i0, false);
        i0 += 4;
        
        res.iOccurrenceCount = ByteUtils.readInt(aPattern, i0, false);
        i0 += 4;
        
        res.iFirstDayOfWeek = ByteUtils.readInt(aPattern, i0, false);
        i0 += 4;
        
        // The count is checked against the bytes after the count field, at 4 bytes per date; with
        // 40 bytes left, the limit is 10, so a count of 11 is rejected.
        res.iDeletedCount = checkCount(ByteUtils.readInt(aPattern, i0, false), 4, aPattern, i0 + 4);
        i0 += 4;
        res.iDeletedDate = new int[res.iDeletedCount];
        for (int i = 0; i < res.iDeletedCount; i++) {
            res.iDeletedDate[i] = ByteUtils.readInt(aPattern, i0, false);
            i0 += 4;
        }
        
        // The same check applies to the modified dates, which follow the deleted dates directly.
        res.iModifiedCount = checkCount(ByteUtils.readInt(aPattern, i0, false), 4, aPattern, i0 + 4);
        i0 += 4;
        res.iModifiedDate = new int[res.iModifiedCount];
        for (int i = 0; i < res.iModifiedCount; i++) {
            res.iModifiedDate[i] = ByteUtils.readInt(aPattern, i0, false);
            i0 += 4;
        }
        
        res.iPatternStart = ByteUtils.readInt(aPattern, i0, false);
        i0 += 4;
        
        res.iPatternEnd = ByteUtils.readInt(aPattern, i0, false);
        i0 += 4;
        
        i0 += 4; // reserved
        
        // This value is kept only in a local; below, it decides whether each exception's trailing
        // section begins with an extra length-prefixed block.
        final int iOffset = ByteUtils.readInt(aPattern, i0, false);
        i0 += 4;
        
        res.iStartTimeOffset = ByteUtils.readInt(aPattern, i0, false);
        i0 += 4;
        
        res.iEndTimeOffset = ByteUtils.readInt(aPattern, i0, false);
        
        i0 += 4;
        // The exception count is a signed short, so a stored value above 0x7FFF arrives negative
        // and checkCount rejects it.
        final short cMods = ByteUtils.readShort(aPattern, i0, false);
        i0 += 2;
        // Each exception holds at least three dates and the override flags
        final ExceptionInfo vEi[] = new ExceptionInfo[checkCount(cMods, 14, aPattern, i0)];
        for (int i = 0; i < vEi.length; i++) {
            vEi[i] = new ExceptionInfo();        
            vEi[i].iStartDateTime = ByteUtils.readInt(aPattern, i0, false);
            i0 += 4;
            
            vEi[i].iEndDateTime = ByteUtils.readInt(aPattern, i0, false);      
            i0 += 4;
            
            vEi[i].iOriginalDateTime = ByteUtils.readInt(aPattern, i0, false);
            i0 += 4;
            
            // Each flag bit adds an optional field after the fixed 14 bytes, and the fields are
            // read in ascending bit order, so a new flag must be read at the position of its bit.
            final short hOverrideFlags = ByteUtils.readShort(aPattern, i0, false);
            i0 += 2;
            // Subject override
            // Meeting type override
            // Reminder delta override
            // Reminder set override
            // Location override
            // Busy status override
            // Attachment override
            // Subtype override
            // Appointment color override
            final boolean bSubject   =   check(1, hOverrideFlags);
            final boolean bMtgType   =   check(2, hOverrideFlags);
            final boolean bRmindDl   =   check(4, hOverrideFlags);
            final boolean bRemind    =   check(8, hOverrideFlags);
            final boolean bLoc       =   check(16, hOverrideFlags);
            final boolean bBZStatus  =   check(32, hOverrideFlags);
            final boolean bAtt       =   check(64, hOverrideFlags);
            final boolean bSubtype   =   check(128, hOverrideFlags);
            final boolean bAptColor  =   check(256, hOverrideFlags);            
            // With no flags set, the record is exactly 14 bytes and nothing more is read.
            if(hOverrideFlags != 0) {
                if(bSubject) {
                    // Subject and location each consist of a skipped 2-byte field, a 2-byte length
                    // in bytes, then that many single-byte characters; a subject of length 5
                    // consumes 9 bytes.
                    i0 += 2;
                    final short cbSubject = ByteUtils.readShort(aPattern, i0, false);
                    i0 += 2;
                    
                    vEi[i].sSubject = ExceptionInfo.getString(aPattern, i0, cbSubject, "US-ASCII");
                    
                    i0 += cbSubject;
                }

                // The remaining overrides are plain 4-byte ints, stored as read.
                if(bMtgType) {                    
                    vEi[i].iMeetingType = ByteUtils.readInt(aPattern, i0, false);
                    i0 += 4;
                }
                
                if(bRmindDl) {
                    vEi[i].iReminderDelta = ByteUtils.readInt(aPattern, i0, false);
                    i0 += 4;
                }
                
                if(bRemind) {
                    vEi[i].iReminder = ByteUtils.readInt(aPattern, i0, false);
                    i0 += 4;
                }
                
                if(bLoc) {
                    i0 += 2;
                    final short cbLoc = ByteUtils.readShort(aPattern, i0, false);
                    i0 += 2;
                    
                    vEi[i].sLocation = ExceptionInfo.getString(aPattern, i0, cbLoc, "US-ASCII");
                    
                    i0 += cbLoc;                    
                }
                
                if(bBZStatus) {
                    vEi[i].iBusyStatus = ByteUtils.readInt(aPattern, i0, false);
                    i0 += 4;
                }
                
                if(bAtt) {
                    vEi[i].iAttachmentValid = ByteUtils.readInt(aPattern, i0, false);
                    i0 += 4;
                }
                
                if(bSubtype) {
                    vEi[i].iSubtype = ByteUtils.readInt(aPattern, i0, false);
                    i0 += 4;
                }
                if(bAptColor) {
                    vEi[i].iColor = ByteUtils.readInt(aPattern, i0, false);
                    i0 += 4;                    
                }
            }
        }
        // The exceptions are assigned before the second pass, so the early return below still
        // carries them.
        res.exceptions = vEi;
        
        // Skip reserved
        i0 += 4;
        
        // Now we may break if we need only the most important info
        if(i0 > aPattern.length) {
            // The early return leaves sWideSubject and sWideLocation unset on every exception.
            return res;        
        }
        // The second pass reads one trailing section per exception, in the same order as the first
        // pass.
        for (int i = 0; i < vEi.length; i++) {
            // When the value read into iOffset is at least 0x3009, each section begins with a
            // length followed by that many bytes, all skipped.
            if(iOffset >= 0x3009) { // Reader version 2
                final int extOff = ByteUtils.readInt(aPattern, i0, false);
                i0 += 4;
                i0 += extOff;
            }
            // Every section then has a length-prefixed block that is skipped unread.
            final int baseOff = ByteUtils.readInt(aPattern, i0, false);
            i0 += 4;
            i0 += baseOff;
            // Sections for exceptions with a subject or location hold 12 skipped bytes, then wide
            // strings for only the fields the first pass found, so the first-pass flags decide
            // what is read here.
            if((vEi[i].sSubject != null) || (vEi[i].sLocation != null)) {
                i0 += 4; // reserved1 
                i0 += 4; // reserved2
                i0 += 4;
            }
            if(vEi[i].sSubject != null) {
                // The wide lengths count UTF-16 code units, hence the doubling; a count of 5 reads
                // 10 bytes.
                final short cchSubjectW = ByteUtils.readShort(aPattern, i0, false);
                i0 += 2;
                
                vEi[i].sWideSubject = ExceptionInfo.getString(aPattern, i0, cchSubjectW*2, "UTF-16LE");
                
                i0 += cchSubjectW * 2;
            }
            if(vEi[i].sLocation != null) {
                final short cchLocationW = ByteUtils.readShort(aPattern, i0, false);
                i0 += 2;
                vEi[i].sWideLocation = ExceptionInfo.getString(aPattern, i0, cchLocationW*2, "UTF-16LE");
                i0 += cchLocationW * 2;
            }
            if((vEi[i].sSubject != null) || (vEi[i].sLocation != null)) {
                // A final length-prefixed block follows the wide strings and is skipped.
                final int exrOff = ByteUtils.readInt(aPattern, i0, false);
                i0 += 4;
                i0 += exrOff;
            }
        }
        i0 += 4;
        return res;
    }
    
    /**
     * The blob holds the bias at offset 0, the daylight bias at 8, and two transition rules at 16
     * and 34, each five shorts: month, day of week, week, hour and minute. The raw offset is minus
     * the bias in milliseconds, so a bias of -60 gives 3600000 ms and, with a daylight bias of
     * -60, the ID "-60_-60".
     */
    public static TimeZone parseTz(byte aA[]) {
        int i0 = 0;
        final int iBias = ByteUtils.readInt(aA, i0, false);
        i0 += 4;        
        // skip standard info
        i0 += 4;        
        final int iDstBias = ByteUtils.readInt(aA, i0, false);
        i0 += 4;
        // These two shorts are skipped before the first rule's month at offset 16.
        i0 += 2;
        i0 += 2;
        final short hStMnth = ByteUtils.readShort(aA, i0, false);
        i0 += 2;
        final short hStDay = ByteUtils.readShort(aA, i0, false);
        i0 += 2;
        final short hStWeek = ByteUtils.readShort(aA, i0, false);
        i0 += 2;
        final short hStHour = ByteUtils.readShort(aA, i0, false);
        i0 += 2;
        final short hStMin = ByteUtils.readShort(aA, i0, false);
        i0 += 2;
        
        // This skips the two shorts after the first rule's minute and the 4 bytes that follow, so
        // the second rule starts at offset 34.
        i0 += 2;
        i0 += 2;
        
        // Skip DST-string
        i0 += 2;
        i0 += 2;
        
        final short hEndMnth = ByteUtils.readShort(aA, i0, false);
        i0 += 2;
        final short hEndDay = ByteUtils.readShort(aA, i0, false);
        i0 += 2;
        final short hEndWeek = ByteUtils.readShort(aA, i0, false);
        i0 += 2;
        final short hEndHour = ByteUtils.readShort(aA, i0, false);
        i0 += 2;
        final short hEndMin = ByteUtils.readShort(aA, i0, false);
        i0 += 2;
        
        i0 += 2;
        i0 += 2;
        // The second rule block starts daylight saving time, the first one ends it; a zone with
        // no daylight bias has no daylight saving time
        if (iDstBias == 0) { return new SimpleTimeZone(iBias * (-1) * 60 * 1000, "" + iBias + "_" + iDstBias); }
        // Months are 1-based in the blob and 0-based in Calendar, hence the -1. Week 5 becomes -1,
        // which SimpleTimeZone treats as the last such weekday of the month, while 1 to 4 pick the
        // nth weekday. Times are milliseconds after midnight (2:30 gives 9000000), and the saving
        // is -iDstBias minutes, so -60 gives 3600000.
        return new SimpleTimeZone(
                        iBias * (-1) * 60 * 1000,
                        "" + iBias + "_" + iDstBias,                                    
                        hEndMnth-1,
                        5 == hEndWeek ? -1 : hEndWeek,
                        winDayOfWeekToJavaDayOfWeek(hEndDay),
                        hEndHour*60*60*1000 + hEndMin*60*1000,
                        hStMnth-1,
                        5 == hStWeek ? -1 : hStWeek,
                        winDayOfWeekToJavaDayOfWeek(hStDay),
                        hStHour*60*60*1000 + hStMin*60*1000,
                        (0 - iDstBias) * 60*1000
                        );        
    }
    
    /**
     * Maps 0 to 6, Sunday first, onto Calendar constants; any other value falls back to Sunday
     * instead of failing.
     */
    private static int winDayOfWeekToJavaDayOfWeek(final int i) {
        switch(i) {
            case 0: return Calendar.SUNDAY;
            case 1: return Calendar.MONDAY;
            case 2: return Calendar.TUESDAY;
            case 3: return Calendar.WEDNESDAY;
            case 4: return Calendar.THURSDAY;
            case 5: return Calendar.FRIDAY;
            case 6: return Calendar.SATURDAY;
            default: return Calendar.SUNDAY;
        }
    }
    
    /**Util method to check flag*/
    private static boolean check(final int aFlag, final int aFlags) {
        // The result is true only when every bit of aFlag is set; check(8, 0x0109) is true and
        // check(2, 0x0109) is false.
        return aFlag == (aFlag & aFlags);
    }
    
    /**Util method to check that a count of entries fits into the remaining data*/
    private static int checkCount(final int aCount, final int aElemSize, final byte[] aData, final int aOffset) {
        // The remaining bytes are divided by the element size and floored, so 30 bytes left with
        // 14-byte exceptions allows at most 2. Negative counts are rejected too.
        if (aCount < 0 || aCount > (aData.length - aOffset) / aElemSize) {
            throw new IllegalArgumentException("Invalid entry count in recurrence pattern: " + aCount);
        }
        return aCount;
    }
    
    /**Check if a day (compared by year, month and day of month) is deleted in pattern for 
     * given timezone
     * */
    public boolean isDeleted(final Date aDay, final TimeZone aTz) {
        // getList reuses cal and overwrites its time, so the target day's fields are taken after
        // the first call and saved in locals before the second call.
        final Calendar cal = Calendar.getInstance(aTz);
        List<Date> lst = getList(iDeletedDate, cal);
        
        boolean bFound = false;
        cal.setTime(aDay);
        final int iMonth = cal.get(Calendar.MONTH);
        final int iDay = cal.get(Calendar.DAY_OF_MONTH);
        final int iYear = cal.get(Calendar.YEAR);
        // Only year, month and day of month are compared, so any time of day on the same calendar
        // day in aTz matches.
        for (final Date dt : lst) {
            cal.setTime(dt);
            if(iYear == cal.get(Calendar.YEAR) && iMonth == cal.get(Calendar.MONTH) && iDay == cal.get(Calendar.DAY_OF_MONTH)) {
                bFound = true;
                break;
            }
        }        
        // A deleted date that also appears among the modified dates, or that an exception replaces,
        // counts as moved, not deleted.
        if(!bFound) { return false; }
        
        // Otherwise we need to check in modified list for exclusion
        lst = getList(iModifiedDate, cal);
        bFound = false;
        for (final Date dt : lst) {
            cal.setTime(dt);
            if(iYear == cal.get(Calendar.YEAR) && iMonth == cal.get(Calendar.MONTH) && iDay == cal.get(Calendar.DAY_OF_MONTH)) {
                bFound = true;
                break;
            }
        }        
        // Both checks use aTz, so a stored instant near midnight can fall on a different day in
        // another zone.
        if(bFound || getExceptionFor(aDay, aTz) != null) { return false; }
        
        return true;
    }
    
    //-----------------HELPERS-----------------
    private List<Date> getList(final int aDates[], final Calendar aCal) {
        // Each stored int goes through DateUtility.intToDate with the calendar's zone; the
        // Calendar round trip keeps the same instant and leaves aCal holding the last date.
        final List<Date> res  = new ArrayList<Date>();
        for (int i = 0; i < aDates.length; i++) {            
            aCal.setTime(DateUtility.intToDate(aDates[i], aCal.getTimeZone()));                            
            res.add(aCal.getTime());
        }
        return res;
    }
    
    /**
     * Returns the first exception whose original start falls on the same day in aTz; returns null
     * when none matches.
     */
    public ExceptionInfo getExceptionFor(final Date aDay, final TimeZone aTz) {        
        if(this.exceptions == null || this.exceptions.length == 0) { return null; }
        // Exceptions match by their original date, not their moved start, and are scanned in array
        // order, so the first of several on one day wins.
        final Calendar cal = Calendar.getInstance(aTz);
        cal.setTime(aDay);
        
        final int iDay = cal.get(Calendar.DAY_OF_MONTH);
        final int iMonth = cal.get(Calendar.MONTH);
        final int iYear = cal.get(Calendar.YEAR);
        for (int i = 0; i < this.exceptions.length; i++) {
            final ExceptionInfo ei = this.exceptions[i];
            cal.setTime(DateUtility.intToDate(ei.iOriginalDateTime, aTz));
            final int iDayFound = cal.get(Calendar.DAY_OF_MONTH);
            final int iMonthFound = cal.get(Calendar.MONTH);
            if(iDay == iDayFound && iMonth == iMonthFound && iYear == cal.get(Calendar.YEAR)) {
                return ei;
            }
        }
        return null;
    }    
}
