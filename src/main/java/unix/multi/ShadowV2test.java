package unix.multi;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

public class ShadowV2test extends ShadowV2 {
	
	private String[] tableNames;
	
	// Add a T to the table name
	private String modifyTableName(String tableName){
		// When "_V" is present, the "V" is replaced by "T" and the underscore kept, e.g. "ABC_V1"
		// gives idx 3 and "ABC_" + "T" + "1" = "ABC_T1".
		int idx = tableName.lastIndexOf("_V");
		
		if (idx == -1){
			// replace the first char with $
			return "$" + tableName.substring(1);
		}

		StringBuffer sb = new StringBuffer();
		sb.append(tableName.substring(0,idx+1));
		sb.append("T");
		sb.append(tableName.substring(idx+2));
		return sb.toString();
	}
	
    public ShadowV2test() {
	CollectorTable[] stockTables = super.getTables();
	
    	// Names are built once, in the parent's table order; getTables and executeV2 both rely on
    	// that order matching tableNames by index.
    	tableNames = new String[stockTables.length];

    	// add the T before the version
    	for (int i = 0; i < stockTables.length; i++) {
    		tableNames[i] = modifyTableName(stockTables[i].getTableName());
    	}
    }	

    public CollectorTable[] getTables() {
    	// need to copy from the super class's tables
       	CollectorTable[] stockTables = super.getTables();
       	CollectorTable[] newTables = new CollectorTable[stockTables.length];
       	
    	// get the table definitions
    	for (int i = 0; i < newTables.length; i++) {
    		newTables[i] = new CollectorTable(tableNames[i]);
    		// get the columns
    		for (int j = 0; j < stockTables[i].getColumns().size(); j++){
    			// The parent's column objects are passed through unchanged, so each renamed table
    			// keeps the same column layout.
    			newTables[i].addColumn((CollectorTable.Column)stockTables[i].getColumns().get(j));
    		}
    	}	

    	return newTables;
    }	

    public Message[] executeV2() {
		
	Message[] stockMessages = super.executeV2();
	
	for (int i = 0; i < stockMessages.length; i++) {
		if(!stockMessages[i].getTable().equals("ERROR_LOG")){
			// The i-th message gets the i-th renamed table, so message order must follow table
			// order; ERROR_LOG messages keep their table name.
			stockMessages[i].setTable(tableNames[i]);
		}
	}

	return stockMessages;
    }
}
