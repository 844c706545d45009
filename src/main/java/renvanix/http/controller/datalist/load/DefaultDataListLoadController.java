/*
 * Serves a data-list load request. It parses the JSON body into DataListInfo and fills an empty
 * provider or row limit from configuration. It then creates the named provider class, a subclass
 * of AbstractDataListLoad, and asks it for the data string. The row count is computed by data type
 * and checked against maxRowCount, and the data is written inside <ret><data>, either whole or as
 * consecutive chunks of chunkRowCount rows, each flushed in turn. A failure is written as a
 * <ret><deniedCodeList> element holding a DataListLoadDeniedCode value.
 */
package renvanix.http.controller.datalist.load;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import renvanix.RenvaNixConfig;
import renvanix.exception.PostControllerException;
import renvanix.http.controller.IPostController;
import renvanix.logging.util.LogUtil;
import renvanix.util.ClassUtil;
import renvanix.util.StreamUtil;
import renvanix.util.XMLUtil;

public class DefaultDataListLoadController implements IPostController {
	
	public void doHandle(HttpServletRequest request,HttpServletResponse response) throws PostControllerException, Exception 
	{
		// Headers are set before anything is written to the body.
		writeHttpHeader(request, response);
		
		String requestString = "";
		OutputStream os = null;
		
		try {
			requestString = StreamUtil.getString(request.getInputStream(), "UTF-8");
			os = response.getOutputStream();
			JSONParser parser = new JSONParser();
			JSONObject jsonObject = (JSONObject) parser.parse(requestString);
			DataListInfo dataListInfo = new DataListInfo();
			initDataListInfo(dataListInfo, jsonObject);
			AbstractDataListLoad dataListLoad;
			try {
				// An unknown class gives code 101; any other failure, such as a class that is not
				// an AbstractDataListLoad or has no usable no-argument constructor, gives 102.
				Class<?> c = ClassUtil.get(dataListInfo.getDataProvider());
				dataListLoad = c.asSubclass(AbstractDataListLoad.class).newInstance();
			} catch (ClassNotFoundException ce) {
				LogUtil.exception("Does not exist dataProvider.. ClassNotFoundException", ce);
				throw new PostControllerException(getClass().getName(),DataListLoadDeniedCode.DENIED_CODE_101,"ClassNotFoundException dataProvider");	
			} catch (Exception e) {
				LogUtil.exception("Does not exist dataProvider..", e);
				throw new PostControllerException(getClass().getName(),DataListLoadDeniedCode.DENIED_CODE_102,"dataProvider Exception occurs");
			}
			dataListLoad.setDataListInfo(dataListInfo);
			String dataType = dataListInfo.getDataType();
			String maxRowCount  = dataListInfo.getMaxRowCount();
			String chunkRowCount = dataListInfo.getChunkRowCount();
			JSONArray columnInfo = (JSONArray)jsonObject.get("columnInfo");
			String data = dataListLoad.getData();
			
			// The provider is asked for its data first, and only then is its status checked; false
			// gives code 201.
			if(dataListLoad.getStatus() == false){
				throw new PostControllerException(getClass().getName(),DataListLoadDeniedCode.DENIED_CODE_201,"Status false.");
			} 
			int columnCount = columnInfo.size();
			// Example: type "array" with 7 values and 3 columns gives ceil(7/3) = 3 rows.
			int totalRowCount = getTotalRowCount(data, dataType,columnCount);
			
			// 전체 데이터 크기가 maxRowCount값을 넘어가는 경우
			if( maxRowCount != null && !maxRowCount.equals("") && totalRowCount > Integer.parseInt(maxRowCount)){
				throw new PostControllerException(getClass().getName(),DataListLoadDeniedCode.DENIED_CODE_202, "Exceeded the limit.");
			}
			
			//chunk단위로 데이터 전송처리하는 경우; a count of 0 or less sends all rows at once
			if( chunkRowCount != null && !chunkRowCount.equals("") && Integer.parseInt(chunkRowCount) > 0 ){
				int totalFlush = 0;
				while (totalFlush < totalRowCount) {
					// Example: chunk size 40 with 100 rows writes 40, 40, then 20 rows.
					int currentFlush = Math.min(Integer.parseInt(chunkRowCount), totalRowCount - totalFlush);
					// Each chunk parses the full data string again.
					String dataChunk = getDataChunk(data, totalFlush, currentFlush , dataType,columnCount);
					// Each chunk is its own <ret> element, so the response is a run of them back
					// to back.
					String retString = "<ret><data>"+dataChunk + "</data></ret>";
					os.write(retString.getBytes("UTF-8"));
					os.flush();
					totalFlush += currentFlush;
				}
			} else {
				String retString = "<ret><data>"+data + "</data></ret>";
				os.write(retString.getBytes("UTF-8"));
				os.flush();			
			}
		} catch (PostControllerException e) {
			writeException(e, os);
		} catch (Exception e) {
			LogUtil.exception("[DefaultDataListLoadController] Error Exception.", e);
			writeException(new PostControllerException(getClass().getName(),DataListLoadDeniedCode.DENIED_CODE_999,"Exception occurs"), os);
		} finally {
			// The stream is closed on every path, and close failures are only logged.
			if(os != null){
				try {
					os.close();
				} catch (IOException e) {
					LogUtil.exception("[DefaultDataListLoadController] OutputStream close Exception.", e);
				}
			}
		}
	}
	
	private void initDataListInfo(DataListInfo dataListInfo,JSONObject jsonObject){
		dataListInfo.setDataType((String)jsonObject.get("dataType"));
		dataListInfo.setDataProvider((String)jsonObject.get("dataProvider"));
		dataListInfo.setMaxRowCount((String)jsonObject.get("maxRowCount"));
		dataListInfo.setChunkRowCount((String)jsonObject.get("chunkRowCount"));
		dataListInfo.setDataListId((String)jsonObject.get("dataListId"));
		// A missing columnInfo makes toString throw, which doHandle reports as code 999.
		dataListInfo.setColumnInfo(jsonObject.get("columnInfo").toString());			
		dataListInfo.setOptionParam(jsonObject.get("optionParam"));
		
		// A null or empty provider or row limit is replaced by the configured default.
		if (dataListInfo.getDataProvider()== null || dataListInfo.getDataProvider().equals("")){
			dataListInfo.setDataProvider(RenvaNixConfig.getInstance().getDataListLoadDataProvider());
		}
		
		if (dataListInfo.getMaxRowCount()== null || dataListInfo.getMaxRowCount().equals("")){
			dataListInfo.setMaxRowCount(RenvaNixConfig.getInstance().getDataListLoadMaxRowCount());
		}
		
		if (dataListInfo.getChunkRowCount()== null || dataListInfo.getChunkRowCount().equals("")){
			dataListInfo.setChunkRowCount(RenvaNixConfig.getInstance().getDataListLoadChunkRowCount());
		}
		
	}	
	
	private int getTotalRowCount(String data, String dataType,int columnCount) throws Exception {
		int rowCount = 0;
		// An unknown data type counts 0 rows, so chunked mode writes nothing, while whole mode
		// still writes the data.
		if (dataType.equals("json")) {
			JSONParser parser = new JSONParser();
			JSONArray jsonArray = (JSONArray) parser.parse(data);
			rowCount = jsonArray.size();
		} else if (dataType.equals("xml")) {
			Document doc = XMLUtil.getDocument(data);
			NodeList mapNodes = doc.getElementsByTagName("map");
			rowCount = mapNodes.getLength();
		} else if (dataType.equals("array")) {
			JSONParser parser = new JSONParser();
			JSONArray array = (JSONArray) parser.parse(data);
			// The cast to double keeps the division from truncating, so a final partial row counts
			// as a row.
			rowCount = (int)Math.ceil((double)array.size() / columnCount);
		}
		return rowCount;
	}
	
	private String getDataChunk(String data, int totalFlush, int currentFlush, String dataType,int columnCount) throws Exception {
		String dataChunk = "";

		if (dataType.equals("json")) {
			JSONParser parser = new JSONParser();
			JSONArray array = (JSONArray) parser.parse(data);
			JSONArray chunkArray = new JSONArray();
			// Takes rows totalFlush through totalFlush+currentFlush-1, stopping early at the end
			// of the array.
			for (int i = totalFlush; i < totalFlush + currentFlush && i < array.size(); i++) {
				chunkArray.add(array.get(i));
			}
			dataChunk = chunkArray.toJSONString();
		} else if (dataType.equals("xml")) {
			Document doc = XMLUtil.getDocument(data);
			NodeList mapNodes = doc.getElementsByTagName("map");
			// Only the map elements are serialized, rewrapped in <list>, so each chunk is a
			// well-formed list.
			StringBuilder chunkBuilder = new StringBuilder("<list>");
			for (int i = totalFlush; i < totalFlush + currentFlush && i < mapNodes.getLength(); i++) {
				Element element = (Element) mapNodes.item(i);
				chunkBuilder.append(XMLUtil.serialize(element));
			}
			chunkBuilder.append("</list>");
			dataChunk = chunkBuilder.toString();
		} else if (dataType.equals("array")) {
			JSONParser parser = new JSONParser();
			JSONArray array = (JSONArray) parser.parse(data);
			JSONArray chunkArray = new JSONArray();
			// In the flat array, row r spans indices r*columnCount to (r+1)*columnCount-1; for
			// example, rows 2 and 3 with 3 columns take indices 6 through 11.
			for (int i = totalFlush * columnCount; i < (totalFlush + currentFlush) * columnCount && i < array.size() ; i++) {
				chunkArray.add(array.get(i));
			}
			dataChunk = chunkArray.toJSONString();
		}
		return dataChunk;
	}

	protected void writeHttpHeader(HttpServletRequest request,HttpServletResponse response) {
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store, no-cache");
		response.setContentType("application/json; charset=UTF-8");
	}
	
	protected void writeException(PostControllerException exception, OutputStream os)
	{
		String deniedCode = exception.getErrorCode();
		// Example: code "202" produces "<ret><deniedCodeList>202</deniedCodeList></ret>".
		String retString = "<ret><deniedCodeList>"+deniedCode+"</deniedCodeList></ret>";
		LogUtil.warning("["+this.getClass().getName()+"] "+retString);
		// Write failures, including a null stream, are only logged.
		try {
			os.write(retString.getBytes("UTF-8"));
		} catch (Exception e) {
			LogUtil.exception("[DefaultDataListLoadController.writeException] ",e);
		}
	}
		
}
