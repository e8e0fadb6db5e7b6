/*
 * Turns a map of room keys to room data into a list of MatchInfo entries, each holding both
 * players' names, ratings and countries plus a parsed move notation. setRoomsData resets the
 * state, reads each room's RoomInfo and Notation, and drops rooms whose notation is not a list,
 * has empty entries or fails to parse. Outside debug mode, rooms with a rating below
 * GameActivity.iWatchGameEnableRating are also dropped. In debug mode, rejected or outdated room
 * keys are instead collected in needDeleteRoomList. The scroll and index fields are reset with the
 * list, and maxindex follows its size.
 */
package com.obvora.drchess.tool;

import android.util.Log;

import com.obvora.drchess.GameActivity;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class RoomListManager {
    /**
     * This list is emptied inside setRoomsData only after a non-null map arrives, so a null map
     * leaves the previous names in place.
     */
    public ArrayList<String> needDeleteRoomList = new ArrayList<>();

    public float scroll,scrollLast,scrollV;
    public int index, maxindex;

    public Object[] roomNames;
    public ArrayList<MatchInfo> roomList = new ArrayList<>();

    /**
     * After the list is emptied, init sets maxindex to 0 through refreshMaxIndex.
     */
    public void clear() {
        roomList.clear();
        roomNames = null;
        init();
    }
    public void init() {
        index = -1; maxindex = 0;
        scroll = 0.f; scrollLast = 0.f; scrollV = 0.f;
        refreshMaxIndex();
    }
    public void refreshMaxIndex() {
        if(roomList!=null) maxindex = roomList.size();
    }

    /**
     * Null and non-numeric values become 0, so a missing rating falls below any positive watch
     * threshold.
     */
    private static int toInt(Object value) {
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    /**
     * Returns true when the room must be skipped, after adding its key to needDeleteRoomList.
     * Outside debug mode it always returns false, so no time or name filtering happens there.
     */
    private boolean checkTime(Map<String, Object> roomInfo, int roomIndex){
        if(!GameActivity.bDebug) return false;


        if(roomInfo.get("Time")!=null){
            String roomTime = (String)roomInfo.get("Time");
            // The room time is a yyyyMMddHHmmss stamp in GMT+9. It is read as an instant and
            // compared with the current time shifted by iBiasedTime.
            DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+9"));
            long roomLong = dateFormat.parse(roomTime, new ParsePosition(0)).getTime();
            long currentLong = System.currentTimeMillis() + GameActivity.iBiasedTime;

            // Two days is 172,800,000 ms.
            if(currentLong-roomLong>2*24*60*60*1000L){ // more than 2 days
                needDeleteRoomList.add((String)roomNames[roomIndex]);
                return true;
            }

            String WhiteName = (String)roomInfo.get("WhiteName");
            String BlackName = (String)roomInfo.get("BlackName");
            // A room where either side is named "Player" is marked and skipped.
            if(WhiteName.equals("Player") || BlackName.equals("Player")){
                needDeleteRoomList.add((String)roomNames[roomIndex]);
                return true;
            }
        }
        else{
            // A room without a Time entry is marked and skipped.
            needDeleteRoomList.add((String)roomNames[roomIndex]);
            return true;
        }

        return false;
    }

    public void setRoomsData(Map<String, Object> roomsData){
        clear();

        if(roomsData == null) {
            if(GameActivity.bDebug) Log.e("Error", "roomsData is Null");
            return;
        }
        if(GameActivity.bDebug) Log.e("Error", "Update Room!");

        MatchInfo temp;
        // roomNames is indexed by roomIndex, so checkTime and the loop below must read the same
        // array.
        roomNames = roomsData.keySet().toArray();

        // Outside debug mode, only the first 20 keys in the map's key-set order are read.
        int roomCount = roomNames.length; // Max room count = 20
        if(!GameActivity.bDebug && roomCount > 20) roomCount = 20;
        if(GameActivity.bDebug) Log.e("Error", "Room Len : " + roomCount);

        Map<String, Object> room, roomInfo;
        needDeleteRoomList.clear();

        for(int roomIndex = 0; roomIndex < roomCount; roomIndex++) {
            room = (Map<String, Object>) roomsData.get(roomNames[roomIndex]);
            roomInfo = (Map<String, Object>) room.get("RoomInfo");
            if(roomInfo == null) {
                needDeleteRoomList.add((String)roomNames[roomIndex]);
                continue;
            }

            // Notation must be a list whose entry 0 is null and whose later entries are non-empty
            // strings.
            if (room.get("Notation") instanceof ArrayList) {
                int changeCount;
                ArrayList<String> mRecord = (ArrayList<String>) room.get("Notation");
                changeCount = mRecord.size();
                // The emptiness check covers at most 20 entries outside debug mode, but parsing
                // later covers the full list.
                if(!GameActivity.bDebug && changeCount > 20) changeCount = 20;

                for(int moveIndex = 1; moveIndex < changeCount; moveIndex++) {
                    if(mRecord.get(moveIndex) == null || mRecord.get(moveIndex).isEmpty()) {
                        if(GameActivity.bDebug) needDeleteRoomList.add((String)roomNames[roomIndex]);
                        // The value -1 tells the check below to skip the room.
                        changeCount = -1;
                        break;
                    }
                }

                if (changeCount != -1 && mRecord.get(0) == null) {
                    if(checkTime(roomInfo, roomIndex)) continue;

                    temp = new MatchInfo();
                    temp.cWhiteName = (String)roomInfo.get("WhiteName");
                    temp.cBlackName = (String)roomInfo.get("BlackName");
                    temp.iWhiteRating = toInt(roomInfo.get("WhiteRating"));
                    temp.iBlackRating = toInt(roomInfo.get("BlackRating"));
                    temp.iWhiteCountry = toInt(roomInfo.get("WhiteCountry"));
                    temp.iBlackCountry = toInt(roomInfo.get("BlackCountry"));
                    temp.cRoomName = (String)roomNames[roomIndex];

                    // Outside debug mode, a low-rated room is dropped. In debug mode it is still
                    // listed but also marked for deletion.
                    if(temp.iWhiteRating<GameActivity.iWatchGameEnableRating ||
                            temp.iBlackRating<GameActivity.iWatchGameEnableRating){
                        if(!GameActivity.bDebug) continue;
                        needDeleteRoomList.add((String)roomNames[roomIndex]);
                    }

                    // The count is reset to the full size, so parsing reaches entries past the
                    // first 20.
                    changeCount = mRecord.size();
                    String[] split;
                    int number=0;
                    boolean bValidNotation = true;

                    // Each entry has the form "position,pieceInfo" and fills slot moveIndex-1. For
                    // example, "12,3" at index 1 sets recordPosition[0]=12 and
                    // recordPieceInfo[0]=3. Values outside -128..127 throw and reject the room.
                    // Null entries leave their slot untouched.
                    for(int moveIndex=1; moveIndex < changeCount; moveIndex++) {
                        if (mRecord.get(moveIndex) != null) {
                            split = mRecord.get(moveIndex).split(",");
                            number = moveIndex - 1;
                            // Too few fields, or more moves than the arrays hold, rejects the room
                            // without marking it for deletion.
                            if (split.length < 2
                                    || number >= temp.notation.recordPosition.length
                                    || number >= temp.notation.recordPieceInfo.length) {
                                bValidNotation = false;
                                break;
                            }
                            try {
                                temp.notation.recordPosition[number] = Byte.parseByte(split[0].trim());
                                temp.notation.recordPieceInfo[number] = Byte.parseByte(split[1].trim());
                            } catch (NumberFormatException e) {
                                bValidNotation = false;
                                break;
                            }
                        }
                    }

                    if (!bValidNotation) continue;

                    // The notation must be fully filled before setDisplayString runs.
                    temp.notation.bIamWhite = true;
                    temp.setDisplayString();
                    roomList.add(temp);
                }
            }
            else if(room.get("Notation") instanceof Map) {
                if(GameActivity.bDebug) needDeleteRoomList.add((String)roomNames[roomIndex]);
            }
            else {
                if(GameActivity.bDebug) needDeleteRoomList.add((String)roomNames[roomIndex]);
            }
        }

        // maxindex is updated to the final list size.
        refreshMaxIndex();
    }
}
