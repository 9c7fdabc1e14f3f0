<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title>%ROOMNAME% - Message Logs</title>
<link rel="stylesheet" type="text/css" href="../history.css">
</head>
<body>
<div class="header"><a href="%CHATROOMHREF%">Rooms</a> | <a href="%ROOMHREF%" target="_blank">%ROOMNAME%</a> %ROOMDESC%</div>
<div class="pagelist">%HISTORYLIST%</div>
