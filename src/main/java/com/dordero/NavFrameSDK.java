package com.dordero;

public final class NavFrameSDK {
	private final static NavFrameSDK instance;
	static{
		// Loaded before NavFrame so its symbols are already in the process when NavFrame is
		// linked; swapping the two lines changes the order the JVM resolves them.
		System.loadLibrary("gbkconvert");
		System.loadLibrary("NavFrame");
		// Built only after both native libraries load; if either System.loadLibrary call throws,
		// class initialization fails and getInstance is never reachable, so every native method
		// here depends on this order.
		instance=new NavFrameSDK();
	}
	/**
	 * 获取NavFrameSDK实例
	 */
    public static NavFrameSDK getInstance(){
    	// Always the single instance made in the static block; the constructor is implicit, so
    	// nothing here stops other code in the package from creating more.
    	return instance;
    }
    /**
     * 经纬度坐标点，lon表示经度，lat表示纬度
     */
    public class CLonLat
    {
    	public double 	lon;
    	public double	lat;
    };
    /**
     * 创建CLonLat对象
     * @return 返回CLonLat对象的引用
     */
    public CLonLat NewCLonLat(){
    	return new CLonLat();
    }

    /**
     * Returns null for any value outside 0..16, so callers must check before using the result.
     */
    public static CategoryChangeType GetCategoryChangeType(int value){
    	return CategoryChangeType.getCategoryChangeType(value);
    }

    /**
     * Returns null for any value outside 0..15.
     */
    public static TurnDirection GetTurnDirection(int value){
    	return TurnDirection.getTurnDirection(value);
    }

    /**
     * Returns null for any value outside 0..3.
     */
    public static SDCurPosStates GetSDCurPosStates(int value){
    	return SDCurPosStates.getSDCurPosStates(value);
    }
    /**
     * GetCurPathLengthInfo()返回的路径分类路程信息
     **/
    public class PathLengthInfo
    {
    	public double 	total;  /*路程总里程(米)*/
    	public double	totalToll;      /*收费路段里程(米)*/
    	public double	totalHW;        /*高速路段总里程(米)*/
    	public double	totalFerry;	  /*轮渡路段总里程(米)*/
    };
    /***
     * 摄象头信息
     * 〇，speedLimit：摄象头限速
     * 〇，type:    摄象头类型
     * 〇，distance:摄象头距离
     */
    public class CamInfo
	{
    	
		public int		speedLimit;		///<摄象头限速
		public int		distance;		///<到摄象头的距离
		public int		type;	///<摄象头种类

		public CamInfo(){
			this.speedLimit=0;
			this.distance=0;
			this.type=0;
		}
		
	}
    /**
     * 路口放大图
     */
     public class JuncView
     {
         public int type;
         public int distance;
         public String bmpName;
         /**
          * type is not set and stays 0 from Java's default; only distance and bmpName are reset
          * here.
          */
         public JuncView() {
        	 this.distance=0;
        	 this.bmpName="";
    	 }
     }
     public class NavSetting
     {
    	 public boolean recal;    //重新计算
    	 public boolean novice;    //普通/新手模式
    	 public boolean drawRoute;    //是否绘制路线
    	 public boolean alertOverSpeed;    //是否进行超速报警
    	 public boolean drawRouteTMC;    //TMC路线
    	 public int pm;    //语音播报模式
    	 public int gd;    //语音报警模式
    	 public int hw;    //上高速立交路牌提前播报的距离
     }
     public class GuideInfo
     {
    	 public double remainDistance;//<米>
         public double distanceToTurn;//<到本次路口的距离 ,单位为米>
         public CamInfo speedCamera;    //摄象头信息
         public int roadSpeedLimit;    //道路限速
         public JuncView juncView;    //路口放大图
         public LaneInfo laneInfo;
         public SignPostInfo signpostInfo;    //路牌信息
         public String fromRoadName="";    //本次转向的离去道路名称
         public int fromRoadType;    //道路等级
         public int chooseHW;     //所指点的转向是否为高速
         /**
          * -1 means the destination, not "unset"; the constructor starts with -1, so an unfilled
          * GuideInfo looks like it points at the destination.
          */
         public int turnIndex; //转向点的顶点索引(为-1时为目的地)

    	/**
    	 * Every nested object is created here so a fill-in call can write into existing fields
    	 * without finding null members.
    	 */
    	public GuideInfo(){
    		this.remainDistance=0;
    		this.distanceToTurn=0;
    		this.speedCamera=new CamInfo();
    		this.roadSpeedLimit=0;
    		this.juncView=new JuncView();
    		this.laneInfo=new LaneInfo();
    		this.signpostInfo=new SignPostInfo();
    		this.fromRoadName="";
    		this.fromRoadType=0;
    		this.chooseHW=0;
    		// Starts at the destination marker (-1); see the field comment.
    		this.turnIndex=-1;
    	}
     }
     public class LaneInfo
     {
    	public int[] lanes;
         public int adviceIndex;

    	public LaneInfo() {
            // Fixed at 16 slots; anything that fills this array must stay within 16 entries.
            this.lanes = new int[16];
            // adviceIndex starts at 0, which is also a valid lane index, so an unfilled LaneInfo
            // cannot be told apart from advice for the first lane.
            this.adviceIndex = 0;
        }
     }
     /**
      * GetUnitLength()取得的经度、纬度单位长度
      */
     public class CLenPreLonlat{

    	 public double len_pre_lat;
    	 public double len_pre_lon;

         public CLenPreLonlat() {
         }
     }
     /**
      * GetUnitDegree()取得的每米对应的经度、纬度变化量
      */
     public class CllDegreePreMeter{
    	 
         public CllDegreePreMeter() {
         }

         public double latdegree;
         public double londegree;
     }
     public class SingleSignPost {
        	public String signName;
            public  String signNameReal;  //路牌信息(第一个名称)
            public  String roadNum;
            public  int distance;
            public boolean isOut;
            public int turnType;  
            public byte traffic; 
            public byte eventType;    
            public double lon;
            public double lat;
            public int[] eid;
            public int dirType;
            
            public  int turnIndex;
           
            public SingleSignPost() {
            	this.signName="";
            	this.signNameReal="";
            	this.roadNum="";
            	this.distance=0;
            	this.isOut=false;
            	this.turnType=0;
            	// traffic starts at 90, not 0; a code that resets a sign post must use the same
            	// default or it will look different from a new one.
            	this.traffic=(byte)90;
            	this.eventType=0;
            	this.lon=0;
            	this.lat=0;
            	// Fixed at 20 slots; writers must stay within that length.
            	this.eid=new int[20];
            	this.dirType=0;
            	// -1 matches the GuideInfo turnIndex default.
            	this.turnIndex=-1;
            }
     }
     
     public class HWFlatName {
    	 public  String hwName; //高速名
    	 public String flatName; //高架名     
    	 
    	 public HWFlatName() {
    		 this.hwName="";
    		 this.flatName="";
         }
     } 

     public class SignPostInfo
     {
            public SingleSignPost signpost1;
            public SingleSignPost signpost2;
            public SingleSignPost signpost3; 
            public SingleSignPost signpost4; 
            
            
        	public  SignPostInfo() {
        		this.signpost1=new SingleSignPost();
        		this.signpost2=new SingleSignPost();
        		this.signpost3=new SingleSignPost(); 
        		this.signpost4=new SingleSignPost();
        	}
     }
     /**
      * 转向信息
      */
     public class TurnInfo{
    	 public String toRoadName;	// 转向后名称
    	 public CategoryChangeType categoryChange; // 转向种类
    	 public TurnDirection dirType; // 转向方向
    	 public int nCrossCount; // 该动作所穿过的路口数目
    	 public int nCircleExit; // 环岛出口	 
    	 
    	 public TurnInfo() {
    		 this.toRoadName=""; 
    		 this.categoryChange=CategoryChangeType.TURN_NULL;
    		 // TURN_RESERVE (0) is the default direction, not TURN_UNDEFINE (15); a TurnInfo that
    		 // was never filled reads as "reserved".
    		 this.dirType=TurnDirection.TURN_RESERVE;
    		 this.nCrossCount=0;
    		 this.nCircleExit=0;
         }
     }
     
     public enum CategoryChangeType
 	{
 		TURN_NULL(0),			//空
 		TURN_ENTERCIRCLE(1),	//进入环岛
 		TURN_EXITCIRCLE(2),		 	//出环岛
 		TURN_ENTERFERRY(3),	//进入渡轮
 		TURN_EXITFERRY(4),	 //出渡轮
 		TURN_ENTERTUNNEL(5),  //进入隧道
 		TURN_ENTERSERVICES(6),			//进入服务区
 		TURN_EXITSERVICES(7),    //出服务区
 		TURN_TOLL(8),			// 收费站	   
 		TURN_ENTERRAMP(9),		// 进入匝道
 		TURN_ENTERHWY(10),		// 进入主高速
 		TURN_EXITHWY(11),	 // 离开高速
 		TURN_AUX2MAIN(12),	// 从辅路上主路
 		TURN_MAIN2AUX(13),		// 从主路到辅路
 		TURN_ENTERLEFTTURNLANES(14),	 //进入左转专有道
 		TURN_ENTERRIGHTTURNLANES(15),	 //进入右转专有道
 		TURN_ENTERUTURN(16);		//进入掉头道

 		private int value;

 		private CategoryChangeType(int value) {
 			this.value = value;
 		}

 		/**
 		 * The switch maps by literal number, not by ordinal or the stored value field; adding a
 		 * constant means adding a case here too, or the new code comes back as null.
 		 */
 		public static CategoryChangeType getCategoryChangeType(int value) {
 			switch (value) {
 			case 0:
 				return TURN_NULL;
 			case 1:
 				return TURN_ENTERCIRCLE;
 			case 2:
 				return TURN_EXITCIRCLE;
 			case 3:
 				return TURN_ENTERFERRY;
 			case 4:
 				return TURN_EXITFERRY;
 			case 5:
 				return TURN_ENTERTUNNEL;
 			case 6:
 				return TURN_ENTERSERVICES;
 			case 7:
 				return TURN_EXITSERVICES;
 			case 8:
 				return TURN_TOLL;
 			case 9:
 				return TURN_ENTERRAMP;
 			case 10:
 				return TURN_ENTERHWY;
 			case 11:
 				return TURN_EXITHWY;
 			case 12:
 				return TURN_AUX2MAIN;
 			case 13:
 				return TURN_MAIN2AUX;
 			case 14:
 				return TURN_ENTERLEFTTURNLANES;
 			case 15:
 				return TURN_ENTERRIGHTTURNLANES;
 			case 16:
 				return TURN_ENTERUTURN;
 			default:
 				// Unknown codes give null rather than an exception; TurnInfo defaults to
 				// TURN_NULL, so a null here is different from the "empty" type.
 				return null;
 			}
 		}

 		public int getValue() {
 			return value;
 		}

 		/**
 		 * The value field is shared by every user of the constant, so changing it affects the
 		 * whole process; getCategoryChangeType still matches on the fixed numbers, so after a
 		 * change getValue and the lookup no longer agree.
 		 */
 		public void setValue(int value) {
 			this.value = value;
 		}
 		
 	}	 
     
     public enum TurnDirection
 	{
 		TURN_RESERVE(0),   // 保留
 		TURN_END(1),    //终点
 		TURN_STRAIGHT_SAME(2),   //直行
 		TURN_LEFTFRONT(3),   //前左
 		TURN_LEFT(4),    //左转
 		TURN_LEFTBEAR(5),   //左偏岔
 		TURN_RIGHTBEAR(6),   //右偏岔
 		TURN_RIGHT(7),    //右转
 		TURN_RIGHTFRONT(8),   //前右
 		TURN_ONLYLEFT(9),   //专属左转
 		TURN_ONLYRIGHT(10),   //专属右转
 		TURN_UTURN(11),   //掉头
 		TURN_3FORK(12),   //三岔路口
 		TURN_3FORKONLYLEFT(13),
 		TURN_3FORKONLYRIGHT(14),
 		TURN_UNDEFINE(15);    //动作未定义

 		private int value;

 		private TurnDirection(int value) {
 			this.value = value;
 		}

 		/**
 		 * Same mapping rule as CategoryChangeType: numbers are the literal cases, and anything
 		 * outside 0..15 gives null.
 		 */
 		public static TurnDirection getTurnDirection(int value) {
 			switch (value) {
 			case 0:
 				return TURN_RESERVE;
 			case 1:
 				return TURN_END;
 			case 2:
 				return TURN_STRAIGHT_SAME;
 			case 3:
 				return TURN_LEFTFRONT;
 			case 4:
 				return TURN_LEFT;
 			case 5:
 				return TURN_LEFTBEAR;
 			case 6:
 				return TURN_RIGHTBEAR;
 			case 7:
 				return TURN_RIGHT;
 			case 8:
 				return TURN_RIGHTFRONT;
 			case 9:
 				return TURN_ONLYLEFT;
 			case 10:
 				return TURN_ONLYRIGHT;
 			case 11:
 				return TURN_UTURN;
 			case 12:
 				return TURN_3FORK;
 			case 13:
 				return TURN_3FORKONLYLEFT;
 			case 14:
 				return TURN_3FORKONLYRIGHT;
 			case 15:
 				return TURN_UNDEFINE;
 			default:
 				return null;
 			}
 		}

 		public int getValue() {
 			return value;
 		}

 		/**
 		 * Changes the constant for the whole process; getTurnDirection keeps using the fixed case
 		 * numbers, so the two can stop matching.
 		 */
 		public void setValue(int value) {
 			this.value = value;
 		}
 	}//end of TURNDIRECTION
     
     public enum SDCurPosStates {
 		SDCURPOSSTATE_NONE(0),			//当前位置正常
 		SDCURPOSSTATE_ARRIVED_DEST(1),	//已经接近终点
 		SDCURPOSSTATE_DEVIATE(2),	//偏离了路径
 		SDCURPOSSTATE_ARRIVED_MIDDLE_DEST(3);	//到达中间点
 		private int value;

 		private SDCurPosStates(int value) {
 			this.value = value;
 		}

 		/**
 		 * Only 0..3 are mapped; any other state code gives null, so a caller that switches on the
 		 * result must handle null.
 		 */
 		public static SDCurPosStates getSDCurPosStates(int value) {
 			switch (value) {
 			case 0:
 				return SDCURPOSSTATE_NONE;
 			case 1:
 				return SDCURPOSSTATE_ARRIVED_DEST;
 			case 2:
 				return SDCURPOSSTATE_DEVIATE;
 			case 3:
 				return SDCURPOSSTATE_ARRIVED_MIDDLE_DEST;

 			default:
 				return null;
 			}
 		}

 		public int getValue() {
 			return value;
 		}

 		/**
 		 * Changes the constant process-wide and breaks the match with getSDCurPosStates.
 		 */
 		public void setValue(int value) {
 			this.value = value;
 		}
 	}
     
     public class NavInfo{
        	public GuideInfo guidInfo;// 当前引导动作
        	public TurnInfo turnInfo;//当前转向动作
        	public GuideInfo nextGuidInfo;// 下个引导动作
        	public TurnInfo nextTurnInfo;//下个转向动作
        	public String sentence;// 播报语句

        	public NavInfo() {
        		this.guidInfo=new GuideInfo();
        		this.turnInfo=new TurnInfo();
        		this.nextGuidInfo=new GuideInfo();
        		this.nextTurnInfo=new TurnInfo();
        		this.sentence="";
        	}
     }
    public class NavPosition{
    	
    	public CLonLat pos;//坐标点
    	public double vel;//速度
    	public double dir;//方向
    	public int signal;//信号

    	/**
    	 * Only pos is created; vel, dir and signal keep Java defaults of 0 until set.
    	 */
    	public NavPosition() {
    		this.pos=new CLonLat();
    	}
    }

    public class POIDescription
    {
    	public int	 	rank;
    	public CLonLat	position;
    	public byte[]	pcode;	
    	public int	    roadID;
    	public String	name;
    	public String	owner;
    	public String	tel;
    	public String	address;
    	
    	public POIDescription(){
    		this.position = new CLonLat();    	    
    	    // pcode is fixed at 12 bytes; anything that fills it must stay within that size.
    	    this.pcode = new byte[ 12 ];                    	    		
    	    this.name = "";
    	    this.owner = "";
    	    this.tel = "";
    	    this.address = "";
    	}
    }
    
    public class AreaDescription
    {
    	public int	 	axid;
    	public CLonLat	position;
    	public String	name;
    	public AreaDescription(){
    		this.position=new CLonLat();
    		this.name="";
    	}
    };
    public class RoadDescription
    {
		public CLonLat	position;
		public double    distance;
		public int	roadID;
		public String	name;
		public String	owner;
		public RoadDescription(){
			this.position=new CLonLat();
			this.name="";
			this.owner="";
		}
    };
    public class CPoint
    {
        /**
         * These are Java long (64-bit) fields, unlike the int pixel sizes elsewhere; code that
         * fills them has to write 64-bit values.
         */
        public long	y;  /*Y坐标值*/
        public long   x;  /*X坐标值*/
    };
    public class NavStart
    {
    	public CLonLat	pos;
    	public int	pname;
    	public double	dir;
    	public int   eid;
    	public String name;
    	public NavStart(){
			this.pos=new CLonLat();
			this.name="";
			// eid is set to 0 explicitly; pname and dir keep Java defaults of 0.
			eid=0;
		}
    }
    public class NavDest
    {
    	public CLonLat pos;
    	public int	    pname;
    	public int   eid;
    	public String name;
		public NavDest(){
			this.pos=new CLonLat();
			this.name="";
		}
    };

    public class RouteOption
    {
    	public boolean bHighway; // 是否走高速
    	public boolean bMetro; // 是否走快速路
    	public boolean bToll; // 是否走收费路段
    	public boolean bFerry; // 是否走轮渡
    	public boolean bTurnLimit; // 转向限制
    	public boolean bFastest; // 快速搜索
    	
    	/**
    	 * Empty constructor, so every option starts false; a RouteOption passed unchanged turns
    	 * every option off.
    	 */
    	public RouteOption(){
    		
    	}
    	
    }
    public class RouteErrorInfo
    {
    	/**
    	 * The field name is spelled "Eror"; keep the spelling if any code looks this field up by
    	 * name.
    	 */
    	public int		  IndexOfErorPath; /*出错路径索引*/
    	public int           errorCode; /*错误码*/
    	public boolean			  isSuccess; /*是否成功*/
    	
    }
    
    public class KeypadResult
    {
    	public int padsize; /* 结果字符数   */
    	public int result_cnt; /* 结果数         */
    }

    /**
     * 创建引擎实例
     * @param mapPath :空间数据和元数据存放的目录路径
     * @return 返回引擎实例编号
     */
    public native int Create( String mapPath );
    /**
     * 销毁引擎实例
     * @param NaviID :引擎实例编号
     */
    public native void Destroy(int NaviID);
    /**
     * 设置国家ID
     * @param NaviID :引擎实例编号
     * @param countryId :国家ID串
     */
    public native void SetCoutryId( int NaviID, String countryId );
    /**
     * 设置当前导航支持语言
     * @param NaviID :引擎实例编号
     * @param nISOCode 语言代码
     * */
    public native void SetLanguage( int NaviID, int nISOCode );
    /**
     * 取得当前导航支持语言
     * @param NaviID :引擎实例编号
     * @return 返回语言代码
     */
    public native int GetLanguage(int NaviID);
    /**
     * 取得地图当前比例尺
     * @param NaviID :引擎实例编号
     * @return 返回地图当前的比例尺
     */
    public native double     GetScale(int NaviID) ;
    /**
     * 取得以米为单位的比例尺
     *
     * @param NaviID :引擎实例编号
     * @return 返回比例尺的以米为单位的长度
     * */
    public native int GetScaleInMeter(int NaviID);
    /**
     * 设置地图当前比例尺
     *
     * @param NaviID :引擎实例编号
     * @param newScale 希望设定的比例尺
     * */
    public native void SetScale(int NaviID,double newScale);
    /**
     * 设置地图的大小，单位为像素(pix)
     *
     * @param NaviID :引擎实例编号
     * @param cx 　地图横向宽度
     * @param cy 　地图纵向高度
     * */
    public native void SetMapSize(int NaviID,int cx, int cy);
    /**
     * 取得地图的中心点位置经纬度
     *
     * @param NaviID :引擎实例编号
     * @param pMapCenter 返回参数，中心点经纬度
     * */
    public native void GetMapCenter(int NaviID,CLonLat pMapCenter);
    /**
     * 设置地图的中心点的经纬度坐标
     *
     * @param NaviID :引擎实例编号
     * @param mapCenter 地图中心点的经纬度
     * */
    public native void SetMapCenter(int NaviID,CLonLat mapCenter );
    /**
     * 地图移动
     *
     * @param NaviID :引擎实例编号
     * @param x 水平位移
     * @param y 垂直位移
     * */
    public native void MoveMap(int NaviID,int x, int y);
    /**
     * 设置地图上点坐标(x,y)对应的经纬度
     *
     * @param NaviID :引擎实例编号
     * @param p 输入参数，点坐标(x,y)
     * @param ll 输入参数，点坐标(x,y)对应的经纬度
     * @return 设置成功返回true，否则返回false
     * */
    public native boolean SetMapPosition(int NaviID,CPoint p, CLonLat ll);    
    /**
     * 将经纬度转换为地图平面坐标
     *
     * @param NaviID :引擎实例编号
     * @param ll 源坐标
     * @param p 目标坐标
     * @param bZoom 保留参数
     * */
    public native void LL2XY(int NaviID,CLonLat ll, CPoint p, int bZoom);
    /**
     * 将地图平面坐标转换为经纬度
     *
     * @param NaviID :引擎实例编号
     * @param p 源坐标
     * @param ll 目标坐标
     * */
    public native void XY2LL(int NaviID,CPoint p, CLonLat ll);
    
    /**
     * 取得地图中左上角与右下角坐标点的经纬度
     *
     * @param NaviID :引擎实例编号
     * @param pLeftTop 左上角坐标点的经纬度
     * @param pRightBottom 右下角坐标点的经纬度
     * */
    public native void GetMapViewExtent(int NaviID,CLonLat pLeftTop, CLonLat pRightBottom);
    /**
     * 以合适的比例尺将指定矩形区域显示在地图中心处
     *
     * @param NaviID :引擎实例编号
     * @param x1 左上角坐标点的经度
     * @param y1 左上角坐标点的纬度
     * @param x2 右下角坐标点的经度
     * @param y2 右下角坐标点的纬度
     * */
    public native boolean RescaleAndTranslateToFit(int NaviID,double x1, double y1, double x2, double y2);
    /**
     * 放大当前比例尺
     *
     * @param NaviID :引擎实例编号
     * */
    public native void ZoomIn(int NaviID);
    /**
     * 缩小当前比例尺
     *
     * @param NaviID :引擎实例编号
     * */
    public native void ZoomOut(int NaviID);
    
    /**
     * 将经纬度转换为Cr地图平面坐标
     *
     * @param NaviID :引擎实例编号
     * @param ll 源坐标
     * @param ret 目标坐标
     * */
    public native void CrLL2XY(int NaviID,CLonLat ll, CPoint ret);
    /**
     * 设置Cr地图的大小，单位为像素(pix)
     *
     * @param NaviID :引擎实例编号
     * @param cx 地图横向宽度
     * @param cy 地图纵向高度
     * */
    public native void SetCrMapSize(int NaviID,int cx, int cy);
    /**
     * 经纬度逆偏移
     *
     * @param ll 经纬度
     * */
    public static native void DecodeLonLat(CLonLat ll);
    /**
     * 重新绘制导航地图
     *
     * @param NaviID :引擎实例编号
     * @param bImg 地图图像数据缓冲区
     * */
    public native void Draw(int NaviID,byte[] bImg);
    
    /**
     * 绘制Cr地图
     *
     * @param NaviID :引擎实例编号
     * @param bImg 地图图像数据缓冲区
     * */
    public native boolean DrawCr(int NaviID,byte[] bImg);
    /**
     * 控制是否绘制区域面信息
     *
     * @param NaviID :引擎实例编号
     * @param bShowFlag 为false时不绘制区域面信息，true绘制区域面信息
     */
    public native boolean DrawArea(int NaviID,boolean bShowFlag);
    /**
     * 控制是否绘制点信息
     *
     * @param NaviID :引擎实例编号
     * @param bShowFlag 为false时不绘制点信息，true绘制点信息
     */
    public native boolean DrawPoint(int NaviID,boolean bShowFlag);
    
    /**
     * 控制地图上Ada边界位置上是否有文字显示和边框绘制
     *
     * @param NaviID :引擎实例编号
     * @param bShowFlag 为false时不绘制，true时绘制
     * */
    public native boolean DrawAda(int NaviID,boolean bShowFlag);
    /**
     * ada is a long here while GetRootAda also returns long; keep these types matched when passing
     * area IDs between calls.
     */
    public native boolean GetLLAda(int NaviID,CLonLat ll, long ada, AreaDescription adaLL);
    public native boolean GetAreaByPoint(int NaviID,CLonLat ll, AreaDescription area);
    public native boolean IsLLInAda(int NaviID,CLonLat ll, long ada);
    public native long GetRootAda(int NaviID);

    /**
     * 准备查询指定行政区下属的子行政区
     *
     * @param NaviID :引擎实例编号
     * @param next_ada 上级行政区ID
     * @return 迭代器索引编号
     * */
    public native int 	   PrepareChildAda(int NaviID,long next_ada);
    /**
     * 取得下一个子行政区
     * */
    public native boolean  GetNextChildAda(int NaviID,int indexstart, long infoada, AreaDescription infoAdainfo, CLonLat infoLL);
    /**
     * 结束子行政区查询
     * @param NaviID :引擎实例编号
     * @param adaCount 迭代器索引编号，PrepareChildAda的返回值
     * */
    public native void 	   FinishGetNextChildAda(int NaviID,int adaCount);
    /**
     * 按点和半径准备POI查询，需在GetNextPOI之前调用
     *
     * @param NaviID :引擎实例编号
     * @param ll 中心点
     * @param strCode code串
     * @param strName Name串
     * @param radius_limit 限制的半径
     * */
    public native boolean  PreparePOIByPoint(int NaviID,CLonLat ll, String strCode, String strName, double radius_limit);
    /**
     * 按矩形框准备POI查询
     *
     * @param NaviID :引擎实例编号
     * @param LT 左上角
     * @param RB 右下角
     * @param code code串
     * */
    public native boolean  PreparePOIByRect(int NaviID,CLonLat LT, CLonLat RB, String code);
    /**
     * 按名称准备POI查询
     *
     * @param NaviID :引擎实例编号
     * @param poiname 名字
	 * @param City 城市ID
	 * @param buffer 缓冲区
     * */
    public native boolean  PreparePOIByName(int NaviID,String poiname, long City, String buffer);
    /**
     * 取得下一个POI
     *
     * @param NaviID :引擎实例编号
     * @param strPOI 返回的POI信息
     * */
    public native boolean GetNextPOI(int NaviID,POIDescription strPOI);
    /**
     * 结束POI查询
     *
     * @param NaviID :引擎实例编号
     * */
    public native void FinishGetPOI(int NaviID);
    /**
     * 按点和半径准备道路查询
     *
     * @param NaviID :引擎实例编号
     * @param ll 中心点
     * @param radius_limit 限制的半径
     * */
    public native boolean  PrepareRoadByPoint(int NaviID,CLonLat ll, double radius_limit);
    /**
     * 按名称准备道路查询
     *
     * @param NaviID :引擎实例编号
     * @param street_last 道路名
     * @param city_id 城市ID
     * */
    public native boolean  PrepareRoadByName(int NaviID,String street_last, long city_id);
    /**
     * 取得下一条道路
     *
     * @param NaviID :引擎实例编号
     * @param strRoad 返回的道路信息
     * */
    public native boolean GetNextRoad(int NaviID,RoadDescription strRoad);
    /**
     * 结束道路查询
     *
     * @param NaviID :引擎实例编号
     * */
    public native void FinishGetRoad(int NaviID);
    /**
     * The returned index is the only handle for later SQ* calls and must be freed with SQDestroy.
     */
    public native int SQCreate(String mapPath);        							//实例化取得索引
    /**
     * @param iSQIdx 索引，与SQCreate()的返回值保持一致
     * */
    public native void SQDestroy(int iSQIdx);											//索引销毁
    /**
     * res is an output object that is filled in alongside the returned string.
     */
    public native String SQGetKeypadCity(int iSQIdx,KeypadResult res);
    public native String SQGetKeypadPOI(int iSQIdx,KeypadResult res);
    public native boolean SQStartQueryCity(int iSQIdx,String strCityPad,int lCode,int pad_size);
    public native boolean SQGetResultCity(int iSQIdx,int index,AreaDescription res);
    public native boolean SQStartQueryPOI(int iSQIdx,String strPin,int lCode, int pad_size);
    public native boolean SQStartQueryPOIHanzi(int iSQIdx,String strHanzi,int lCode, int pad_size);
    public native boolean SQGetResultPOI(int iSQIdx,POIDescription res, int index);
    /**
     * pDests is an array, so one call can take several destinations; the number of items is taken
     * from the array length.
     */
    public native int Route(int NaviID,NavStart pStart, NavDest[] pDests, RouteErrorInfo pError);
    /**
     * 重新规划路径，当用户离开计算的路径时，规划从当前点到原先终点的路径
     *
     * @param NaviID :引擎实例编号
     * @param b 路径行程模式
     * */
    public native int Reroute(int NaviID,boolean b);
    /**
     *
     * @param NaviID :引擎实例编号
     * @param b 路线绘制模式
     * */
    public native void SetRouteDrawMode(int NaviID,int b);
    
    public native void ClearRoute(int NaviID);
    /**
     * 更新当前位置
     *
     * @param NaviID :引擎实例编号
     * @param car 地图匹配前的GPS点信息（位置，速度，方向，信号值）
     * @param mpos 匹配后的位置
     * @param state_Info 返回NavInfo结构
     * */
    public native SDCurPosStates UpdatePosition(int NaviID,NavPosition car, NavPosition mpos, NavInfo state_Info);
    
    /**
     * 取得下一个转向动作信息
     *
     * @param NaviID :引擎实例编号
     * @param turnInfo 返回的转向信息
     * @param guideInfo 返回的引导信息
     * @param pos 返回的转向点坐标
     * */
    public native boolean NextTurnAndGuid(int NaviID,TurnInfo turnInfo,GuideInfo guideInfo,CLonLat pos);
    /**
     * 结束转向动作信息获取
     *
     * @param NaviID :引擎实例编号
     * */
    public native void FinishTurnAndGuid(int NaviID);
    //准备引导信息
    public native boolean PrepareTurnAndGuid(int NaviID);
    /**
     * Returns int while PrepareTurnAndGuid returns boolean; the two are separate calls and their
     * results are read differently.
     */
    public native int PrepareCurTurnAndGuid(int NaviID);
    
    /**
     * 取得所有转向点经纬度坐标列表
     *
     * @return 转向点经纬度坐标列表
     * */
    public native CLonLat[] GetAllTurnPts(int NaviID);
    /**
     * 取得路径的转向点经纬度坐标列表
     * */
    public native CLonLat[] GetPathTurnPts(int NaviID,boolean pPathIndex);

    /**
     * 根据经纬度取得城市Ada值
     *
     * @param lon 经度
     * @param lat 纬度
     * */
    public native long GetCityAdaID(int NaviID,double lon, double lat);
    
    /**
     * 地图旋转
     *
     * @param fAngle 旋转角度
     * */
    public native void Rotate(int NaviID,double fAngle);
    /**
     * 取得当前路径的路程长度信息
     *
     * @param NaviID :引擎实例编号
     * @param pathLenInfo 返回路程长度信息
     * @param bDrivenLen
     * */
    public native boolean GetCurPathLengthInfo(int NaviID,PathLengthInfo pathLenInfo,boolean bDrivenLen);
    /**
     * 取得两个点之间的距离
     *
     * @param NaviID :引擎实例编号
     * @param p1 点1
     * @param p2 点2
     * */
    public native double GetDistance(int NaviID,CLonLat p1,CLonLat p2);
    
    /**
     * 取得图像引擎句柄
     *
     * @param NaviID :引擎实例编号
     * */
    public native int GetImageHandle(int NaviID);
    public native boolean AddBlockEdge(int NaviID,CLonLat ll,int bFlag);
    public native boolean RemoveBlockEdge(int NaviID,CLonLat ll,int bFlag);
    public native int BlockAtDistance(int NaviID,double dis);
    public native void GetUnitLength(int NaviID,double llX1,double llY1,CLenPreLonlat unitLength);
    public native void GetUnitDegree(int NaviID,double llX2,double llY1,CllDegreePreMeter unitDegree);
    public native void ClearBlockEdge(int NaviID);
    public native void ClearMultiRoute(int NaviID);
    public native void SetNavSetting(int NaviID,NavSetting setting);
    public native boolean IsEdgeBlocked(int NaviID,CLonLat lonLat,int toLonLat);
    
    //多路径规划
    public native boolean SetRouteOption(int NaviID,RouteOption option);
		
	/**
	 *  多路径规划
	 * @param NaviID 引擎实例编号
	 * @param start 起点
	 * @param pdest 目的地
	 * @param theOptions 各路径的规划选项
	 * @param pathnum 路径数
	 * @param theErrors 获取错误信息
	 */
    public native void RouteForMulti(int NaviID,NavStart start,NavDest[]pdest,RouteOption[]theOptions,int pathnum,RouteErrorInfo[]theErrors);
    /**
     * 取得路径的所有路径点经纬度坐标列表
     *  @param NaviID 引擎实例编号
     */
    public native CLonLat[] GetRouteAllPts(int NaviID);
    
    /**
     * pathIndex uses the same numbering as GetCurrentPathIndex and GetMultiPathLengthInfo.
     */
    public native boolean SelectMultiPath(int NaviID,int pathIndex,boolean select,boolean setTop);
    public native int GetCurrentPathIndex(int NaviID);

    /**
     *  @param NaviID 引擎实例编号
     *  @return 返回当前的规划进度
     */
    public native int GetRoutingProcess(int NaviID);
    /**
     * 多路径路程统计信息
     *
     * @param NaviID 引擎实例编号
     * @param index 路径索引
     * @param inf 路程统计信息
     */
    public native boolean GetMultiPathLengthInfo(int NaviID,int index,PathLengthInfo inf);

    /**
     * Fills ll in place with the next simulated position; call InitPathSimu first to start a
     * simulation.
     */
    public native boolean GetNextSimuData(int NaviID,NavPosition ll,int forward_k);
    public native void InitPathSimu(int NaviID);
    public native void SetDayNight(int NaviID,boolean Dark) ;//日夜模式[黑色背景:true;]
    public native void SetSecondMapSize(int NaviID,int cx, int cy);
	public native void SetMapstyle(int NaviID,int mapmode);
	public native void SetSecondMapstyle(int NaviID,int mapmode);

    public native void SetMapViewMode(int NaviID,int rd);
    public native boolean SetSecondMapPosition(int NaviID,CPoint p, CLonLat ll);
    public native void SetSecondMapDayNight(int NaviID,boolean Dark) ;
    public native void SetSecondMapCenter(int NaviID,CLonLat mapCenter) ;
    public native void SetSecondMapScale(int NaviID,double newScale) ;
    public native double   GetSecondMapScale(int NaviID) ;//返回副地图比例尺
    public native int     GetSecondMapScaleInMeter(int NaviID) ;
    public native void ZoomInSecondMap(int NaviID);
    public native void ZoomOutSecondMap(int NaviID);
    public native void DrawSecondMap(int NaviID,byte[] bImg);//副地图绘制
    public native void RotateSecondMap(int NaviID,double fAngle);
    /**
     * Static, so it can be called before any engine instance is created with Create.
     */
    public static native boolean IsRightUser(String userName, String pwd);
    public static native boolean IsEncryptedMap(String mapPath);
    public native void SetLodcfg(int NaviID,String parampath);
}
