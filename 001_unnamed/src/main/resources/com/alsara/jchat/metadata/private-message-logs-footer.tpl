<div class="pagelist">%HISTORYLIST%</div>
</body>
</html>
