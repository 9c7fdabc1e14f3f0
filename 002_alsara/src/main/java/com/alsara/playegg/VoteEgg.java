package com.alsara.playegg;

import com.alsara.util.PluginUtil;
import com.alsara.util.PropUtil;
import com.alsara.util.Result;
import com.alsara.util.Strings;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.security.SecureRandom;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class VoteEgg extends HttpServlet {
	private static final long serialVersionUID = 1L;

	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * Constructor of the object.
	 */
	public VoteEgg() {
		super();
	}

	/**
	 * Destruction of the servlet. <br>
	 */
	@Override
	public void destroy() {
		super.destroy();
	}

	/**
	 * The doGet method of the servlet. <br>
	 *
	 * This method is called when a form has its tag value method equals to get.
	 * 
	 * @param request the request send by the client to the server
	 * @param response the response send by the server to the client
	 * @throws ServletException if an error occurred
	 * @throws IOException if an error occurred
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doPost(request, response);
	}

	/**
	 * The doPost method of the servlet. <br>
	 *
	 * This method is called when a form has its tag value method equals to post.
	 * 
	 * @param request the request send by the client to the server
	 * @param response the response send by the server to the client
	 * @throws ServletException if an error occurred
	 * @throws IOException if an error occurred
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		Result result = new Result();					 
		String un = request.getParameter("un");
		String pwd = request.getParameter("pwd");
		String type = request.getParameter("type");		
		String callback = request.getParameter("callback");
		if (callback != null) {
			// 只保留合法的 JSONP 回调名字符
			callback = callback.replaceAll("[^\\w.$]", "");
		}
		
		if(Strings.nullOrEmpty(un) || Strings.nullOrEmpty(pwd) || Strings.nullOrEmpty(type)){			
			result.setResult(-1);
		}else{
			// 获取对应的几率
			int gl = PropUtil.getVoteProp(type);
			StringBuilder updateCreditsURL = new StringBuilder(PropUtil.getUpdateCreditsAPI());
			updateCreditsURL.append("&apipwd=").append(URLEncoder.encode(pwd, "UTF-8")).append("&un=").append(URLEncoder.encode(un, "UTF-8")).append("&crds=-").append(Integer.parseInt(type)).append("&app=").append(URLEncoder.encode(un, "UTF-8"));;
			// 聊天室为本次扣款登记的交易号 (UUCFDA)
			String tsid = request.getParameter("tsid");
			if (!Strings.nullOrEmpty(tsid)) {
				updateCreditsURL.append("&tsid=").append(URLEncoder.encode(tsid, "UTF-8"));
			}
			// 扣款
			String ucResult = PluginUtil.getUrlValue(updateCreditsURL.toString());
			// 扣款结果为0继续砸蛋
			if(ucResult != null && "0".equals(ucResult.trim())){
				// 获取一个0-99的随机数字
				int value = RANDOM.nextInt(100);
				if(value >= gl){ // 没有中奖
					result.setResult(0);
				}else{ // 中奖
					result.setResult(1);
				}
			}else{
				result.setResult(2);
			}
		}
		String js = result.toJson();
		if (!Strings.nullOrEmpty(callback)) {
			js = callback +"("+js+");";
		}
		PrintWriter out = response.getWriter();
		out.println(js);
		out.flush();
		out.close();
	}

	/**
	 * Initialization of the servlet. <br>
	 *
	 * @throws ServletException if an error occurs
	 */
	public void init() throws ServletException {
	}

}
