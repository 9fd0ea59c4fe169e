/*
 * Splits an ECR print request of the form {"printmsg":{"ver":...,"rows":[...]}} into a list of GUI
 * commands, each carrying JSON text that stays within maxMessageSize characters.
 * renderECRPrintJsonMsg walks the rows in order and packs whole rows into the current chunk while
 * a running character count says they fit. When the next row would overflow, it closes the chunk.
 * A row too large to fit alone is cut by splitJsonPrintMsg into pieces along its data string, and
 * each piece is sent as its own message. addJsonPrintMsgHeader wraps every chunk, with "more" set
 * to 1 on all messages except the final one; the length constants feed the size arithmetic.
 */
package eu.quamera.baxi.util;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import eu.quamera.baxi.threadIO.GuiCommand;

import java.util.LinkedList;

public class ECRPrintJsonParser
{
    public static final String JSON_TAG_PRINT_MESSAGE="printmsg";
    private static final String JSON_TAG_PRINT_REQUEST_VERSION="ver";
    private static final String JSON_TAG_PRINT_REQUEST_ROWS="rows";
    private static final String JSON_TAG_PRINT_REQUEST_TYPE="type";

    // String data frame
    private static final String JSON_TAG_PRINT_TEXT_REQUEST_DATA="data";
    private static final String JSON_TAG_PRINT_TEXT_REQUEST_FONT="font";
    private static final String JSON_TAG_PRINT_TEXT_REQUEST_WIDTH="W";
    private static final String JSON_TAG_PRINT_TEXT_REQUEST_ALIGNMENT="align";
    private static final String JSON_TAG_PRINT_TEXT_REQUEST_REVERSE="reverse";
    private static final String JSON_TAG_PRINT_TEXT_REQUEST_BLANKLINES="blank";

    // Bar code - 1D Data Frame
    private static final String JSON_TAG_PRINT_BARCODE_REQUEST_SYMBOL="symbol";
    private static final String JSON_TAG_PRINT_BARCODE_REQUEST_DATA="data";
    private static final String JSON_TAG_PRINT_BARCODE_REQUEST_1D_BAR_HEIGHT="h";
    private static final String JSON_TAG_PRINT_BARCODE_REQUEST_1D_BAR_WIDTH="w";
    private static final String JSON_TAG_PRINT_BARCODE_REQUEST_1D_DIRECTION="dir";
    private static final String JSON_TAG_PRINT_BARCODE_REQUEST_1D_ALIGNMENT="align";
    private static final String JSON_TAG_PRINT_BARCODE_REQUEST_1D_TEXT="value";

    // Bar code - 2D Data Frame
    private static final String JSON_TAG_PRINT_BARCODE_REQUEST_2D_ROTATE="rotate";
    private static final String JSON_TAG_PRINT_BARCODE_REQUEST_2D_SIZE="size";
    private static final String JSON_TAG_PRINT_BARCODE_REQUEST_2D_MODE="mode";

    // Image - Bit map
    private static final String JSON_TAG_PRINT_BARCODE_REQUEST_BITMAP_DATA="data";
    private static final String JSON_TAG_PRINT_BARCODE_REQUEST_BITMAP_X_COORDINATE="x";
    private static final String JSON_TAG_PRINT_BARCODE_REQUEST_BITMAP_Y_COORDINATE="y";
    private static final String JSON_TAG_PRINT_BARCODE_REQUEST_BITMAP_REVERSE="reverse";
    private static final String JSON_TAG_PRINT_BARCODE_REQUEST_BITMAP_MORE="more";

    // Response
    private static final String JSON_TAG_PRINT_RESPONSE_STATUS="status";
    private static final String JSON_TAG_PRINT_RESPONSE_STATUS_TEXT="statustext";

    /**
     * The header gains this member when more chunks follow, and it is counted in every chunk's
     * budget.
     */
    private static final String JSON_ECR_PRINT_MORE_TAG="\"more\":1";
    private static final String JSON_PRINT_VERSION_NUMBER="1.0";

    public static final int JSON_ITU_PRINT_MAXIMUM_DATA_TOTAL_LENGTH=2975;
    /**
     * 36 characters: the fixed envelope around the rows array, measured on a literal that matches
     * Gson's compact output with version 1.0.
     */
    private static final int JSON_ECR_PRINT_PLACEHOLDER_SIZE="{\"printmsg\":{\"ver\":\"1.0\",\"rows\":[]}}".length();
    /**
     * 8 characters; with its separating comma the header grows by 9.
     */
    private static final int  JSON_ECR_PRINT_APPEND_MORE_TAG_SIZE=JSON_ECR_PRINT_MORE_TAG.length();
    /**
     * 9 characters: the key, colon and quotes of a data member around its text.
     */
    private static final int JSON_ECR_PRINT_DATA_TAG_SIZE="\"data\":\"\"".length();
    /**
     * 11 characters: a row object holding only an empty type value, the shape used by split pieces
     * after the first.
     */
    private static final int JSON_ECR_PRINT_TYPE_TAG_SIZE="{\"type\":\"\"}".length();
    private static final int JSON_ECR_PRINT_COMMA_SIZE=1;

    private static final String TAG = "jbaxi_" + ECRPrintJsonParser.class.getSimpleName();

    /**
     * Returns null when a row cannot be made to fit: either it has no data member and is too large
     * on its own, or it lacks a type and so cannot be split. An empty rows array gives an empty
     * list. Non-JSON input throws from the parser, and a missing printmsg or rows member leads to
     * a NullPointerException a line later.
     */
    public static LinkedList<GuiCommand> renderECRPrintJsonMsg(String input, int maxMessageSize)
    {
        int totalLength = input.length();
        Log.d(TAG, "This is a large ECR print message and it needs to be splitted into serveral chunks and total length is: "+totalLength);

        JsonParser parser = new JsonParser();
        JsonObject jsonObject = parser.parse(input).getAsJsonObject();
        JsonObject jsonPrintObject = jsonObject.getAsJsonObject(JSON_TAG_PRINT_MESSAGE);
        JsonArray jsonRowsObject = jsonPrintObject.getAsJsonArray(JSON_TAG_PRINT_REQUEST_ROWS);
        JsonArray items= new JsonArray();
        LinkedList<GuiCommand> ecrPrintJsonMessagesList=new LinkedList<GuiCommand>();
        int numOfItems= jsonRowsObject.size();
        // The count starts at 45: the 36-character envelope plus 9 for ,"more":1. It then grows by
        // each row's length plus one comma. The final chunk is written with "more":0, which has
        // the same length, so every chunk can reserve the same 9 characters.
        int offset=JSON_ECR_PRINT_PLACEHOLDER_SIZE+JSON_ECR_PRINT_APPEND_MORE_TAG_SIZE+JSON_ECR_PRINT_COMMA_SIZE;  // Offset is a counter to count the current message total length;

        for (int i=0;i<numOfItems;i++)
        {
            // A row that is not a JSON object fails this cast with ClassCastException.
            JsonObject dict = (JsonObject) jsonRowsObject.get(i);
            // Measured on Gson's compact serialisation, the same form the chunk takes when it is
            // turned into text below.
            int itemLength= dict.toString().length();
            // Example with maxMessageSize 1000 and three rows of 400 characters. Row 0 fits (400
            // <= 955) and offset becomes 446; row 1 fits (400 <= 554) and offset becomes 847. Row
            // 2 does not fit (400 > 153), so rows 0 and 1 are sent with more 1 and row 2 ends a
            // new chunk sent with more 0.
            if(itemLength>(maxMessageSize-offset))   // When item is bigger (full length including rows field) than the available room
            {
                // An offset still at its start value means no rows are pending, so no empty chunk
                // is sent.
                if(offset!=JSON_ECR_PRINT_PLACEHOLDER_SIZE+JSON_ECR_PRINT_APPEND_MORE_TAG_SIZE+JSON_ECR_PRINT_COMMA_SIZE)    // Add it to the message only if there is at least one item
                {
                    JsonObject chunkDict=addJsonPrintMsgHeader(items, true);
                    GuiCommand cmd = eu.quamera.baxi.protocols.dfs13.JsonParser.buildGuiCmdSendDataFromJson(chunkDict.toString());
                    ecrPrintJsonMessagesList.add(cmd);
                    items= new JsonArray();
                    offset=JSON_ECR_PRINT_PLACEHOLDER_SIZE+JSON_ECR_PRINT_APPEND_MORE_TAG_SIZE+JSON_ECR_PRINT_COMMA_SIZE;  // Reset offset to count the current message total length
                }
                // Checked again because offset is now back at 45. A row failing here is too big
                // even for an empty chunk.
                if(itemLength <= (maxMessageSize-offset))
                {
                    items.add(dict);offset+=itemLength+JSON_ECR_PRINT_COMMA_SIZE;   //One for comma
                    if(i==(numOfItems-1))   // Check if the current item is the last one, then complete this message and add it to the list;
                    {
                        JsonObject chunkDict=addJsonPrintMsgHeader(items, false);
                        GuiCommand cmd = eu.quamera.baxi.protocols.dfs13.JsonParser.buildGuiCmdSendDataFromJson(chunkDict.toString());
                        ecrPrintJsonMessagesList.add(cmd);
                        items= new JsonArray();
                        offset=JSON_ECR_PRINT_PLACEHOLDER_SIZE+JSON_ECR_PRINT_APPEND_MORE_TAG_SIZE+JSON_ECR_PRINT_COMMA_SIZE;  // Reset offset to count the current message total length
                        Log.d(TAG, "Num "+i+"has been added as a new message, offset: "+offset+", item length: "+itemLength);
                    }else
                    {
                        Log.d(TAG, "Num "+i+"has been added and continue to add more items, offset: "+offset+", item length: "+itemLength);
                    }
                }else
                {
                    // Only a row with a data member can be cut further.
                    if(!dict.has(JSON_TAG_PRINT_TEXT_REQUEST_DATA))    // If it is not a format with barcode or image and it is not a text frame and it is too big, return error;
                    {
                        return null;
                    }else   // If it has data, we need to split it from the data
                    {
                        JsonArray printDicts=splitJsonPrintMsg(dict, maxMessageSize);
                        if(printDicts!=null && printDicts.size()>0)
                        {
                            int indexPrintDict=0;
                            for(JsonElement printDict : printDicts)
                            {
                                indexPrintDict++;items.add(printDict);
                                // Each piece goes out as a message of its own, so a split row
                                // never shares a chunk with other rows. more is 0 only for the
                                // last piece of the last row. offset stayed at 45 through the
                                // split, which matches the empty items array the next row starts
                                // with.
                                JsonObject chunkDict=addJsonPrintMsgHeader(items, !(i==(numOfItems-1)&&indexPrintDict==printDicts.size()));
                                GuiCommand cmd = eu.quamera.baxi.protocols.dfs13.JsonParser.buildGuiCmdSendDataFromJson(chunkDict.toString());
                                ecrPrintJsonMessagesList.add(cmd);
                                items= new JsonArray();
                                Log.d(TAG, "This part length is: "+chunkDict.toString().length());
                            }
                        }else
                        {
                            return null;
                        }
                    }
                }
            }else   // Normal situation
            {
                items.add(dict);
                Log.d(TAG, "Num "+i+"has been added, offset: "+offset+", small item length: "+itemLength);
                if(i==(numOfItems-1))   // Check if the current item is the last one, then complete this message and add it to the list;
                {
                    // No comma follows the last row, and offset is not read again after this.
                    offset+=itemLength;
                    JsonObject chunkDict=addJsonPrintMsgHeader(items, false);
                    GuiCommand cmd = eu.quamera.baxi.protocols.dfs13.JsonParser.buildGuiCmdSendDataFromJson(chunkDict.toString());
                    ecrPrintJsonMessagesList.add(cmd);
                    items= new JsonArray();
                    Log.d(TAG, "This is last part and length is: "+chunkDict.toString().length());
                }else
                {
                    offset+=itemLength+JSON_ECR_PRINT_COMMA_SIZE;   //One for comma
                }
            }
        }
        return ecrPrintJsonMessagesList;
    }

    /**
     * Builds {"printmsg":{"ver":"1.0","more":1 or 0,"rows":[...]}} with the members in that order;
     * the 0 form is the same length the offset count reserved for the 1 form.
     */
    private static JsonObject addJsonPrintMsgHeader(JsonArray array, boolean  haveMoreMessage)
    {
        JsonObject json=new JsonObject();
        json.addProperty(JSON_TAG_PRINT_REQUEST_VERSION, JSON_PRINT_VERSION_NUMBER);
        json.addProperty(JSON_TAG_PRINT_BARCODE_REQUEST_BITMAP_MORE,haveMoreMessage?1:0);
        json.add(JSON_TAG_PRINT_REQUEST_ROWS, array);
        JsonObject jsonPrint=new JsonObject();
        jsonPrint.add(JSON_TAG_PRINT_MESSAGE,json);
        return jsonPrint;
    }

    /**
     * Cuts one oversized row along its data string into row objects that each fit a message of
     * maxMessageSize on their own. Returns null if the row lacks data or type. The first piece
     * keeps every other member of the row; later pieces carry only type, data and, where needed,
     * more.
     */
    private static JsonArray splitJsonPrintMsg(JsonObject dict, int maxMessageSize)
    {
        JsonArray chunksArray=null;
        JsonParser parser = new JsonParser();
        // Parsing the row's text again builds a separate object, so removing data here leaves the
        // caller's row unchanged.
        JsonObject clone=parser.parse(dict.toString()).getAsJsonObject();
        clone.remove(JSON_TAG_PRINT_TEXT_REQUEST_DATA);
        // Length of the row without data and before more is added; the cost of more is reserved on
        // its own below.
        int formatLen=clone.toString().length();
        String dataTagPayloadStr=null;
        String chunkString=null;
        int dataTagPayloadLen=0;
        if(dict.has(JSON_TAG_PRINT_TEXT_REQUEST_DATA))
        {
            dataTagPayloadStr=dict.get(JSON_TAG_PRINT_TEXT_REQUEST_DATA).getAsString();
            dataTagPayloadLen=dataTagPayloadStr.length();
        }else
        {
            return null;
        }
        String typeStr="";
        int typeStrLen=0;int offset=0;
        int maxChunkLen=0;int thisChunkSize=0;
        if(dict.has(JSON_TAG_PRINT_REQUEST_TYPE))
        {
            typeStr=dict.get(JSON_TAG_PRINT_REQUEST_TYPE).getAsString();
            typeStrLen=typeStr.length();
        }else
        {
            return null;
        }

        // Every message header carries "more" too, so its 9 characters are reserved first.
        maxChunkLen=(maxMessageSize-JSON_ECR_PRINT_PLACEHOLDER_SIZE-JSON_ECR_PRINT_APPEND_MORE_TAG_SIZE-JSON_ECR_PRINT_COMMA_SIZE-JSON_ECR_PRINT_DATA_TAG_SIZE-JSON_ECR_PRINT_COMMA_SIZE);
        // With non-empty data, the first piece is always marked more 1 and 9 characters are kept
        // for it. Example with maxMessageSize 1000 and {"type":"text"} (15 characters) left after
        // removing data: 1000 - 36 - 9 - 9 - 1 = 945, minus 9 and 15, leaves 921 characters of
        // data.
        if(offset<dataTagPayloadLen)
        {
            clone.addProperty(JSON_TAG_PRINT_BARCODE_REQUEST_BITMAP_MORE,1);
            maxChunkLen-=JSON_ECR_PRINT_COMMA_SIZE+JSON_ECR_PRINT_APPEND_MORE_TAG_SIZE;
        }
        maxChunkLen-=formatLen;
        // Empty data skips the reservation above and yields a single piece with an empty data
        // string.
        thisChunkSize=(dataTagPayloadLen-offset)>maxChunkLen?maxChunkLen:(dataTagPayloadLen-offset);
        chunksArray=new JsonArray();
        // offset is still 0 here, so the end index is the chunk size itself.
        chunkString=dataTagPayloadStr.substring(offset,thisChunkSize);
        clone.addProperty(JSON_TAG_PRINT_TEXT_REQUEST_DATA,chunkString); offset+=thisChunkSize;
        chunksArray.add(clone);
        JsonObject chunkDict=null;
        // Continuing the example with 2000 characters of data: the pieces hold 921, then 921 (930
        // reduced for more), then the remaining 158 without more.
        while (offset<dataTagPayloadLen)
        {
            chunkDict=new JsonObject();
            // maxMessageSize must leave this budget positive, because each pass moves offset
            // forward by the chunk size.
            maxChunkLen=(maxMessageSize-JSON_ECR_PRINT_PLACEHOLDER_SIZE-JSON_ECR_PRINT_APPEND_MORE_TAG_SIZE-JSON_ECR_PRINT_COMMA_SIZE-JSON_ECR_PRINT_DATA_TAG_SIZE-JSON_ECR_PRINT_COMMA_SIZE);
            chunkDict.addProperty(JSON_TAG_PRINT_REQUEST_TYPE,typeStr);
            // Later pieces carry only the type, so this reserves {"type":""} plus the type text.
            // With maxMessageSize 1000 and type "text", that leaves 1000 - 36 - 9 - 9 - 1 - 11 - 4
            // = 930 characters of data.
            maxChunkLen-=(JSON_ECR_PRINT_TYPE_TAG_SIZE+typeStrLen);
            thisChunkSize=(dataTagPayloadLen-offset)>maxChunkLen?maxChunkLen:(dataTagPayloadLen-offset);
            // When data remains after this piece, the piece shrinks by 9 characters to fit the
            // ,"more":1 tag, e.g. 930 becomes 921. The loop then continues from the reduced
            // offset.
            if((dataTagPayloadLen-offset)>thisChunkSize)
            {
                chunkDict.addProperty(JSON_TAG_PRINT_BARCODE_REQUEST_BITMAP_MORE,1); thisChunkSize-=JSON_ECR_PRINT_APPEND_MORE_TAG_SIZE+JSON_ECR_PRINT_COMMA_SIZE;
            }
            chunkString=dataTagPayloadStr.substring(offset,offset+thisChunkSize);
            chunkDict.addProperty(JSON_TAG_PRINT_TEXT_REQUEST_DATA,chunkString);
            offset+=thisChunkSize;
            chunksArray.add(chunkDict);
        }
        // Never empty when returned, because the first piece is always added.
        return chunksArray;
    }
}
