package com.yc.nadalsdk.bean;

import java.util.List;

/**
 * The offline-map server's merge answer (JSON, read with Gson): the tile uris and, paired with them
 * by index, each tile's zoom level and size.
 */
public class OfflineMapResultAmap {

	private DatasBean datas;

	public DatasBean getDatas() {
		return datas;
	}

	public static class DatasBean {

		private List<String> uris;

		private List<TileCoordListBean> tileCoordList;

		public List<String> getUris() {
			return uris;
		}

		public List<TileCoordListBean> getTileCoordList() {
			return tileCoordList;
		}

		public static class TileCoordListBean {

			private int zoom;

			private long size;

			public int getZoom() {
				return zoom;
			}

			public long getSize() {
				return size;
			}
		}
	}

}
