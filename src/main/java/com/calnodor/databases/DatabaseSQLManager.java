/*
 * Builds SQLite CREATE TABLE statements for a search-history table and a download table, and names
 * their columns through nested Column enums. Each enum's constants are declared in the same order
 * as the columns in its SQL, and each index equals that position, so a cursor queried with
 * getAllColumns() can be read by index. Both statements use IF NOT EXISTS, so running them on
 * every open is harmless but never changes a table that already exists; new columns need a
 * separate ALTER step.
 */
package com.calnodor.databases;

import com.calnodor.download.DownloadType;

/**
 * db管理
 */
public class DatabaseSQLManager {

    public static class SearchHistoryTable {
        /**
         * Returns one statement ending in a semicolon; the column names come from Column so SQL
         * and code cannot drift apart.
         */
        public static String getSearchHistoryTableSql() {
            StringBuffer createBuilder = new StringBuffer();
            createBuilder.append("CREATE TABLE IF NOT EXISTS ")
                    .append("search_history").append("( ")
                    .append(SearchHistoryTable.Column.ID.name)
                    .append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                    .append(SearchHistoryTable.Column.TYPE.name).append(" INTEGER, ")
                    .append(SearchHistoryTable.Column.KEYWORD.name).append(" VARCHAR, ")
                    .append(SearchHistoryTable.Column.CREATETIEM.name).append(" LONG )");
            createBuilder.append(";");
            return createBuilder.toString();
        }

        /**
         * Index runs 0 to 3 in declaration order, matching the column order of the CREATE
         * statement above.
         */
        public enum Column {
            ID("_id", 0),
            TYPE("type", 1),
            KEYWORD("keyword", 2),
            CREATETIEM("createtime", 3);

            public String name;
            public int index;

            Column(String name, int index) {
                this.name = name;
                this.index = index;
            }

            /**
             * Builds a new array each call, ordered like values(), e.g. {"_id", "type", "keyword",
             * "createtime"}.
             */
            public static String[] getAllColumns() {
                Column[] values = Column.values();
                String[] ret = new String[values.length];
                for (int i = 0; i < ret.length; i++) {
                    ret[i] = values[i].name;
                }
                return ret;
            }
        }

    }

    public static class DownloadTable {
        /**
         * The statement lists 27 columns in the same order as Column, from _id at index 0 to
         * filefrom at index 26, so any new column must be added in both places at matching
         * positions.
         */
        public static String getDownloadTableSql() {
            StringBuilder createBuilder = new StringBuilder();
            createBuilder.append("CREATE TABLE IF NOT EXISTS ").append("download").append("( ")
                    .append(Column.ID.name).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                    .append(Column.DOWNLOAD_URL.name).append(" TEXT, ")
                    .append(Column.FILENAME.name).append(" TEXT, ")
                    .append(Column.PATH.name).append(" TEXT, ")
                    .append(Column.NAME.name).append(" TEXT, ")
                    .append(Column.DOWNLOAD_STATE.name).append(" INTEGER, ")
                    .append(Column.CREATE_TIME.name).append(" INTEGER, ")
                    .append(Column.CURRENT_LENGTH.name).append(" INTEGER, ")
                    .append(Column.CONTENT_LENGTH.name).append(" INTEGER, ")
                    .append(Column.FILETYPE.name).append(" INTEGER, ")
                    .append(Column.FILE_UID.name).append(" TEXT, ")
                    .append(Column.COMMON_STR_1.name).append(" TEXT, ")
                    .append(Column.COMMON_STR_2.name).append(" TEXT, ")
                    .append(Column.COMMON_STR_3.name).append(" TEXT, ")
                    .append(Column.COMMON_STR_4.name).append(" TEXT, ")
                    .append(Column.COMMON_STR_5.name).append(" TEXT, ")
                    .append(Column.COMMON_STR_6.name).append(" TEXT, ")
                    .append(Column.COMMON_STR_7.name).append(" TEXT, ")
                    .append(Column.COMMON_STR_8.name).append(" TEXT, ")
                    .append(Column.COMMON_INT_1.name).append(" INTEGER, ")
                    .append(Column.COMMON_INT_2.name).append(" INTEGER, ")
                    .append(Column.COMMON_INT_3.name).append(" INTEGER, ")
                    .append(Column.COMMON_INT_4.name).append(" INTEGER,")
                    .append(Column.DOWNLOAD_TYPE.name).append(" INTEGER default ").append(DownloadType.nomal.TYPE_CODE).append(", ")
                    .append(Column.COMMON_INT_5.name).append(" INTEGER,")
                    .append(Column.COMMON_INT_6.name).append(" INTEGER,")
                    .append(Column.FILEFROM.name).append(" TEXT")
                    .append(");");
            return createBuilder.toString();
        }

        /**
         * Each index equals the constant's ordinal, so a row fetched with getAllColumns() can be
         * read as cursor position Column.X.index.
         */
        public enum Column {
            ID("_id", 0),
            DOWNLOAD_URL("download_url", 1),
            FILENAME("filename", 2),
            PATH("path", 3),
            NAME("name", 4),
            DOWNLOAD_STATE("download_state", 5),
            CREATE_TIME("create_time", 6),
            CURRENT_LENGTH("current_length", 7),
            CONTENT_LENGTH("content_length", 8),
            FILETYPE("filetype", 9),
            FILE_UID("file_uid", 10),
            COMMON_STR_1("common_str_1", 11),
            COMMON_STR_2("common_str_2", 12),
            COMMON_STR_3("common_str_3", 13),
            COMMON_STR_4("common_str_4", 14),
            COMMON_STR_5("common_str_5", 15),
            COMMON_STR_6("common_str_6", 16),
            COMMON_STR_7("common_str_7", 17),
            COMMON_STR_8("common_str_8", 18),
            COMMON_INT_1("common_int_1", 19),
            COMMON_INT_2("common_int_2", 20),
            COMMON_INT_3("common_int_3", 21),
            COMMON_INT_4("common_int_4", 22),
            DOWNLOAD_TYPE("download_type", 23),
            COMMON_INT_5("common_int_5", 24),
            COMMON_INT_6("common_int_6", 25),
            FILEFROM("filefrom",26),
            ;
// 各字段含义
// ID                 主键
// DOWNLOAD_URL       下载地址
// FILENAME           文件名
// PATH               本地路径
// DOWNLOAD_STATE     下载状态
// CREATE_TIME        创建时间
// CURRENT_LENGTH     已下载长度
// CONTENT_LENGTH     文件大小
// FILETYPE           文件类型
// FILE_UID           文件id
// COMMON_STR_1       预留
// COMMON_STR_2       预留
// COMMON_STR_3       预留
// COMMON_STR_4       预留
// COMMON_STR_5       预留
// COMMON_STR_6       预留
// COMMON_STR_7       预留
// COMMON_STR_8       预留
// COMMON_INT_1       预留
// COMMON_INT_2       预留
// COMMON_INT_3       预留
// COMMON_INT_4       预留
// DOWNLOAD_TYPE      下载类型，用于区分WIFI下载，一般下载
// COMMON_INT_5       预留
// COMMON_INT_6       预留
// FILEFROM           文件来源

            public final String name;
            public final int index;

            Column(String name, int index) {
                this.name = name;
                this.index = index;
            }

            /**
             * Returning the column name lets a constant be concatenated straight into SQL text,
             * such as a where clause.
             */
            @Override
            public String toString() {
                return name;
            }

            /**
             * Returns the 27 names in declaration order, suitable as a query projection whose
             * positions match each index.
             */
            public static String[] getAllColumns() {
                Column[] values = Column.values();
                String[] ret = new String[values.length];
                for (int i = 0; i < ret.length; i++) {
                    ret[i] = values[i].name;
                }
                return ret;
            }
        }
    }
}
