<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title>Private Message Logs</title>
<link rel="stylesheet" type="text/css" href="history.css">
</head>
<body>
<div class="header"><a href="%CHATROOMHREF%">Rooms</a> | Private Message Logs</div>
<div class="pagelist">%HISTORYLIST%</div>
